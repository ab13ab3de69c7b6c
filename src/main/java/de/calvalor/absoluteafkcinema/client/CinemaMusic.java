package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.music.MusicLibrary;
import de.calvalor.absoluteafkcinema.client.scene.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;

/**
 * A background-music playlist for the camera mode.
 *
 * <p>The playlist is built by chaining sounds: this class watches the sound
 * manager and, when the current track ends, queues the next one a few seconds
 * later. It sits in the music category, so the in-game music-volume slider
 * governs it too.</p>
 *
 * <p>Tracks are drawn from:</p>
 * <ul>
 *   <li><b>Bundled</b> — the <code>absoluteafkcinema:music.cinema</code> event,
 *       added once per weight of its sound list.</li>
 *   <li><b>Music library</b> — files from the music library, depending on the
 *       configured music source.</li>
 *   <li><b>Music discs</b> — every <code>music_disc.*</code> sound in the
 *       built-in registry, added to the pool when enabled.</li>
 * </ul>
 */
public final class CinemaMusic {

    /** The bundled weighted-list sound event. */
    public static final SoundEvent EVENT = SoundEvent.createVariableRangeEvent(
            Objects.requireNonNull(Identifier.tryParse("absoluteafkcinema:music.cinema")));

    /** How long a song takes to fade in, in ticks (60 ticks = 3 s). */
    private static final int FADE_IN_TICKS = 60;
    /** How long a song takes to fade out. */
    private static final int FADE_OUT_TICKS = 25;
    /** Silence between songs, in ticks (80 ticks = 4 s). */
    private static final int GAP_TICKS = 80;
    /** A fast fade for a player-skipped track — quick, but not a hard cut. */
    private static final int SKIP_FADE_TICKS = 10;
    /** The short breather between a skipped fade-out and the next track. */
    private static final int SKIP_GAP_TICKS = 5;

    /**
     * Separate from each track's own random source; this one only rolls pool picks.
     */
    private final RandomSource random = RandomSource.create();
    private Track current;
    /**
     * Ticks left before the next track starts; counted down only while no track is current.
     */
    private int gap;
    /** The last track picked, so the same one is less likely to repeat right away. */
    private Object lastPick;

    /** Advance the playlist; call once per client tick (see {@link ClientHooks#onClientTick}). */
    public void tick() {
        // With music off the playlist freezes: no folder polling and no countdown, so a playing
        // track is left alone.
        if (!AbsoluteAfkCinemaConfig.INSTANCE.music.get()) {
            return;
        }

        // Polled every tick so library changes reach the next pick without a restart.
        MusicLibrary.INSTANCE.pollFolder();

        Minecraft mc = Minecraft.getInstance();

        // Track over → breathe, then start the next one.
        if (current != null && current.settled() && !mc.getSoundManager().isActive(current) && !current.isStopped()) {
            current = null;
            gap = GAP_TICKS;
        }

        if (current == null) {
            // Post-decrement: a gap of 80 waits 80 ticks and plays on the 81st, then leaves gap at
            // -1.
            if (gap-- > 0) {
                return;
            }

            play();
        }
    }

    /** Start the playlist: stop the vanilla music and queue the first track. */
    public void start() {
        if (!AbsoluteAfkCinemaConfig.INSTANCE.music.get()) {
            return;
        }

        MusicLibrary.INSTANCE.pollFolder();
        // Vanilla music would otherwise overlap the first track.
        Minecraft.getInstance().getMusicManager().stopPlaying();
        gap = 0;
        play();
    }

    /**
     * Skip the current track and start the next: fade it out fast (not a hard
     * cut), give it a breather, then fall through to the next song.
     *
     * <p>Only honoured while a cinema is actually showing.</p>
     */
    public void skip() {
        if (!AbsoluteAfkCinemaConfig.INSTANCE.music.get()) {
            return;
        }
        if (!CinemaController.INSTANCE.isShowing()) {
            return;
        }

        if (current != null) {
            // The old track keeps playing while it fades; only the reference is dropped, so tick
            // cannot mistake it for a natural end.
            current.fadeOut(SKIP_FADE_TICKS);
        }
        // Cleared even with no current track, so the next one starts after the short skip gap.
        current = null;
        gap = SKIP_GAP_TICKS;
    }

    /** Fade the playlist out. */
    public void stop() {
        if (current != null) {
            current.fadeOut();
        }
        current = null;
        // A later start sets its own gap; zero here means tick plays at once if music is
        // re-enabled.
        gap = 0;
    }

    /** The title of the track currently playing, or an empty string. */
    public String nowPlaying() {
        return current == null ? "" : current.title;
    }

    private void play() {
        Track track = next();

        // An empty pool or a stale library index leaves current null, so tick retries next tick
        // with no gap.
        if (track == null) {
            return;
        }

        current = track;
        // Bundled and disc tracks have an empty title and are not logged.
        if (!track.title.isEmpty()) {
            AbsoluteAfkCinema.LOGGER.info("Soundtrack: {}{}", track.title,
                    track.path.equals(track.title) ? "" : "  [" + track.path + "]");
        }
        Minecraft.getInstance().getSoundManager().play(track);
    }

    /** Draws the next track from the enabled sources, rerolling once if it repeats the previous one. */
    private Track next() {
        AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
        MusicLibrary library = MusicLibrary.INSTANCE;
        AbsoluteAfkCinemaConfig.MusicSource source = cfg.musicSource.get();

        List<Object> pool = new ArrayList<>();

        if (source == AbsoluteAfkCinemaConfig.MusicSource.PLAYLIST) {
            pool.addAll(library.selected());
        } else if (source == AbsoluteAfkCinemaConfig.MusicSource.SCENE) {
            pool.addAll(library.forScene(sceneNow()));
        } else if (source != AbsoluteAfkCinemaConfig.MusicSource.BUNDLED) {
            pool.addAll(library.all());
        }

        // BUNDLED, MIXED and an empty pool include the bundled event,
        // once per weight of its sound list.
        if (source == AbsoluteAfkCinemaConfig.MusicSource.BUNDLED
                || source == AbsoluteAfkCinemaConfig.MusicSource.MIXED
                || pool.isEmpty()) {
            // Adding the event once per weight keeps its share proportional: weight 3 against 2
            // library files gives it 3 of 5 chances.
            for (int i = bundledCount(); i > 0; i--) {
                pool.add(EVENT);
            }
        }
        if (cfg.musicDiscs.get()) {
            pool.addAll(discs());
        }
        if (pool.isEmpty()) {
            return null;
        }

        // Pool entries are Integer library indices or SoundEvents; the branch below tells them
        // apart.
        Object pick = pool.get(random.nextInt(pool.size()));

        // Only one reroll, so a repeat is still possible, just rarer; a one-entry pool always
        // repeats.
        if (pool.size() > 1 && pick.equals(lastPick)) {
            pick = pool.get(random.nextInt(pool.size()));
        }
        lastPick = pick;

        if (pick instanceof Integer index) {
            // The folder can shrink between building the pool and resolving the index.
            if (index >= library.size()) {
                return null; // the library changed underneath the roll
            }
            return new Track(library.locationOf(index), library.nameOf(index), library.pathOf(index));
        }
        return new Track((SoundEvent) pick);
    }

    /** The scene around the current level and player. */
    private static Scene sceneNow() {
        Minecraft mc = Minecraft.getInstance();

        return Scene.of(mc.level, mc.player);
    }

    /** The weight of the bundled event; 1 if it is unresolvable. */
    private static int bundledCount() {
        WeighedSoundEvents events = Minecraft.getInstance().getSoundManager().getSoundEvent(EVENT.location());

        // Clamped to at least 1 so the bundled event is never left out of a pool it was meant to
        // be in.
        return events == null ? 1 : Math.max(1, events.getWeight());
    }

    // Every music_disc.* sound event in the registry, collected once.
    private static List<SoundEvent> discs;

    private static List<SoundEvent> discs() {
        // Cached after the first call; discs registered later are not picked up.
        if (discs == null) {
            List<SoundEvent> found = new ArrayList<>();

            for (SoundEvent event : BuiltInRegistries.SOUND_EVENT) {
                if (event.location().getPath().startsWith("music_disc.")) {
                    found.add(event);
                }
            }
            discs = List.copyOf(found);
            AbsoluteAfkCinema.LOGGER.debug("Music discs available to the soundtrack: {}", discs.size());
        }

        return discs;
    }

    /**
     * One full, uninterrupted track. Music volume comes from the config slider
     * and is re-read every tick, so it can change while a song plays.
     */
    private static final class Track extends AbstractTickableSoundInstance {

        private final Sound ownSound;
        private final WeighedSoundEvents ownEvents;
        final String title;
        final String path;
        private int age;
        private int waited;
        private int fadeOut = -1;
        private int fadeLength = FADE_OUT_TICKS;

        Track(SoundEvent event) {
            this(event, null, "", "");
        }

        Track(Identifier location, String title, String path) {
            this(SoundEvent.createVariableRangeEvent(location), location, title, path);
        }

        private Track(SoundEvent event, Identifier ownFile, String title, String path) {
            super(event, SoundSource.MUSIC, RandomSource.create());

            this.title = title;
            this.path = path;
            if (ownFile == null) {
                this.ownSound = null;
                this.ownEvents = null;
            } else {
                // Library files bring their own sound and event instead of
                // resolving through the sound manager.
                this.ownSound = new Sound(ownFile, ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1,
                        Sound.Type.FILE, true, false, 16);
                // Paired with ownSound so the sound manager never looks the file up in the loaded
                // sound events.
                this.ownEvents = new WeighedSoundEvents(ownFile, null);
            }
            this.looping = false;
            this.delay = 0;
            // Relative and non-attenuated, so the music plays at full level wherever the camera
            // is.
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            // The slider value times 0.02 gives the starting volume; the 0.01 floor keeps a
            // just-started track from reading as silent.
            this.volume = (float) Math.max(0.01F, AbsoluteAfkCinemaConfig.INSTANCE.musicVolume.get() * 0.02F);
        }

        @Override
        public WeighedSoundEvents getOrResolve(SoundManager manager) {
            if (ownEvents == null) {
                return super.getOrResolve(manager);
            }
            // Hand over the track's own sound instead of resolving it.
            this.sound = ownSound;
            this.soundEvent = ownEvents;

            return ownEvents;
        }

        /**
         * Counts one playlist tick; a track only counts as finished 40 of them after it was started, so a
         * not-yet-started sound isn't taken for an ended one, while one that ends or fails early is still let go.
         */
        boolean settled() {
            return ++this.waited > 40;
        }

        /** Begin fading out over {@value #FADE_OUT_TICKS} ticks instead of stopping dead. */
        void fadeOut() {
            fadeOut(FADE_OUT_TICKS);
        }

        /** Begin fading out over {@code ticks} ticks instead of stopping dead. */
        void fadeOut(int ticks) {
            // The first fade wins; a later stop during a skip fade does not lengthen it.
            if (this.fadeOut < 0) {
                this.fadeOut = ticks;
                this.fadeLength = ticks;
            }
        }

        @Override
        public void tick() {
            float target = AbsoluteAfkCinemaConfig.INSTANCE.musicVolume.get().floatValue();

            // Counts ticks since the first tick call and feeds the fade-in.
            age++;

            if (fadeOut >= 0) {
                fadeOut--;
                // Linear fade from the current slider value: with a length of 10 the volume drops
                // by a tenth each tick and reaches 0 on the tenth.
                volume = target * Math.max(0, fadeOut) / fadeLength;

                if (fadeOut <= 0) {
                    stop();
                }
                return;
            }

            // Fade-in: at age 30 of 60 the volume is half the slider value; from age 60 it follows
            // the slider directly.
            volume = Math.max(0.01F, target * Math.min(1.0F, age / (float) FADE_IN_TICKS));
        }
    }
}
