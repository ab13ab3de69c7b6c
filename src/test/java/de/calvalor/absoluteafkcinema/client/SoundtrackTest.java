/*
 * Checks the soundtrack from the player's music folder through scripted ticks: own tracks play to
 * their end, a pause follows before the next, a short or unreadable track is followed in the same
 * way, the skip key fades one track out and the next in, and bundled and scene sources pick from
 * the right place. The sound files are written before boot so the music library finds them when
 * the client starts.
 */
package de.calvalor.absoluteafkcinema.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.MusicSource;
import de.calvalor.absoluteafkcinema.client.music.FileAudioStream;
import de.calvalor.absoluteafkcinema.client.music.MusicLibrary;
import de.calvalor.absoluteafkcinema.client.music.MusicLibraryTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: the soundtrack, played by the stand-in sound engine. */
class SoundtrackTest {
    @TempDir
    static Path run;

    static Minecraft mc;
    final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    @BeforeAll
    static void boot() throws Exception {
        // Each subfolder of the music folder is a playlist named after it: day, night, short and
        // broken.
        Path music = run.resolve("config/absoluteafkcinema/music");
        // morning is three seconds long, as the three-second check below relies on.
        MusicLibraryTest.wav(music.resolve("day/morning.wav"), 3);
        MusicLibraryTest.wav(music.resolve("night/owls.wav"), 6);
        MusicLibraryTest.wav(music.resolve("short/blip.wav"), 1);
        Files.createDirectories(music.resolve("broken"));
        // Starts with the Ogg marker but cannot be decoded, to test a track that fails to open.
        Files.write(music.resolve("broken/junk.ogg"), "OggS and then junk".getBytes());
        mc = Main.boot("fabric", Dist.CLIENT, run);
    }

    @BeforeEach
    void quiet() {
        cfg.returnStyle.set(AbsoluteAfkCinemaConfig.ReturnStyle.INSTANT);
        CinemaController.INSTANCE.stop();
        // Stops the cinema with instant return and waits two seconds for music to end before each
        // test.
        Main.command("wait 2s");
    }

    private static List<String> playing() {
        // One entry per playing sound, beginning with its location and carrying its volume.
        return mc.getSoundManager().describePlaying();
    }

    private static String track(int index) {
        // The trailing space keeps custom/1 from matching custom/10.
        return "absoluteafkcinema:custom/" + index + " ";
    }

    private static int indexOf(String name) {
        // The library's index for a file name; an unknown name fails the test at once.
        for (int i = 0; i < MusicLibrary.INSTANCE.size(); i++) if (MusicLibrary.INSTANCE.nameOf(i).equals(name)) return i;
        throw new AssertionError(name);
    }

    @Test
    void ownTracksPlayToTheirEndAndTheNextFollowsAfterTheGap() {
        cfg.musicSource.set(MusicSource.PLAYLIST);
        cfg.musicPlaylists.set(List.of("day"));
        Main.command("key A");
        Main.command("wait 10");
        // Ten ticks after the start, exactly one sound plays, the day playlist's morning track.
        assertEquals(1, playing().size());
        assertTrue(playing().get(0).startsWith(track(indexOf("morning"))), playing().toString());
        Main.command("wait 60");
        // Seventy ticks in, the three-second track has finished.
        assertEquals(List.of(), playing(), "a three-second track has ended");
        Main.command("wait 60");
        // Another sixty ticks of silence: the gap between tracks.
        assertEquals(List.of(), playing(), "the gap between tracks");
        Main.command("wait 20");
        // Twenty ticks later the next track has begun.
        assertEquals(1, playing().size(), "the next track");
    }

    @Test
    void aTrackThatEndsEarlyOrCannotBeOpenedIsFollowedByTheNextAfterTheGap() {
        cfg.musicSource.set(MusicSource.PLAYLIST);
        for (String playlist : List.of("short", "broken")) {
            cfg.musicPlaylists.set(List.of(playlist));
            Main.command("key A");
            Main.command("wait 30");
            assertEquals(List.of(), playing(), playlist + " has ended");
            // Switching the playlist to day makes morning the next pick, so the next track can be
            // named.
            cfg.musicPlaylists.set(List.of("day"));
            Main.command("wait 80");
            assertEquals(List.of(), playing(), "the gap after " + playlist);
            Main.command("wait 20");
            assertTrue(playing().get(0).startsWith(track(indexOf("morning"))), "the next track after " + playlist + ": " + playing());
            // The cinema is stopped and given two seconds before the next playlist is tried.
            Main.command("key A");
            Main.command("wait 2s");
        }
    }

    @Test
    void theSkipKeyFadesTheTrackOutAndMovesOn() {
        cfg.musicSource.set(MusicSource.PLAYLIST);
        cfg.musicPlaylists.set(List.of("night"));
        Main.command("key A");
        Main.command("wait 4s");
        // Full playing volume is 0.70.
        assertTrue(playing().get(0).contains("volume 0.70"), playing().toString());
        Main.command("key C");
        Main.command("wait 5");
        // Five ticks after the skip the volume is down to about 0.3.
        assertTrue(playing().get(0).contains("volume 0.3"), "fading: " + playing());
        Main.command("wait 6");
        assertEquals(1, playing().size(), "the skipped track is gone: " + playing());
        // Eleven ticks after the skip the old track is gone and the next starts at volume 0.0 to
        // fade in.
        assertTrue(playing().get(0).contains("volume 0.0"), "the next one fades in: " + playing());
    }

    @Test
    void bundledAndScenePlaylistsAreDrawnFromAndVanillaMusicStops() {
        cfg.musicSource.set(MusicSource.BUNDLED);
        Main.command("key A");
        Main.command("wait 2");
        // The bundled source plays the mod's own cinema music event.
        assertTrue(playing().get(0).startsWith("absoluteafkcinema:music.cinema (absoluteafkcinema:sounds/music/cinema_"), playing().toString());
        Main.command("key A");
        Main.command("wait 2s");

        cfg.musicSource.set(MusicSource.SCENE);
        // At the game's midnight (18000) the scene source picks from the night playlist, at noon
        // (6000) from day.
        Main.command("time 18000");
        Main.command("key A");
        Main.command("wait 2");
        assertTrue(playing().get(0).startsWith(track(indexOf("owls"))), playing().toString());
        Main.command("key A");
        Main.command("wait 2s");
        Main.command("time 6000");
        Main.command("key A");
        Main.command("wait 2");
        assertTrue(playing().get(0).startsWith(track(indexOf("morning"))), playing().toString());
    }

    @Test
    void theGamesStreamForAnOwnTrackIsTheModsDecoder() throws Exception {
        // Asking the game's buffer library for an own track's location returns the mod's decoder,
        // through SoundBufferLibraryMixin.
        Identifier location = Identifier.fromNamespaceAndPath("absoluteafkcinema", "sounds/custom/" + indexOf("owls") + ".ogg");
        assertTrue(new SoundBufferLibrary().getStream(location, false) instanceof FileAudioStream);
    }
}
