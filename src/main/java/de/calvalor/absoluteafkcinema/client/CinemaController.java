package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.compat.PerspectiveApiCompat;
import de.calvalor.absoluteafkcinema.client.scene.Scene;
import de.calvalor.absoluteafkcinema.client.shot.Shot;
import de.calvalor.absoluteafkcinema.client.shot.ShotFactory;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;
import de.calvalor.absoluteafkcinema.client.target.EntityTarget;
import de.calvalor.absoluteafkcinema.client.target.TargetFinder;
import de.calvalor.absoluteafkcinema.mixin.GuiScreenAccessor;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;

/**
 * Owns the whole cinematic-camera session: activation, shot playback, the eased hand-back when
 * activity resumes, and music.
 */
public final class CinemaController {

    public static final CinemaController INSTANCE = new CinemaController();

    /** Fade-in length of the first shot, milliseconds. */
    private static final int START_FADE_MS = 800;

    /** Cut-transition length, milliseconds. */
    private static final int CUT_FADE_MS = 350;

    /** Letterbox bar slide-in duration when cinema starts. */
    private static final int BAR_SLIDE_MS = 700;

    /** After starting, ignore input for this long so the starting input can't end the run. */
    private static final long INPUT_GRACE_MS = 400;

    /** The return's reference distance; farther cameras get a longer hand-back. */
    private static final double RETURN_REFERENCE_BLOCKS = 12;

    /** Longest return multiplier even for a far-off camera. */
    private static final double RETURN_MAX_STRETCH = 1.8;

    /** Share of a fly-back spent arcing around (orbit + rise) before the final glide. */
    private static final double SWING_PART = 0.6;

    /** Fly-back end: this far behind the player ... */
    private static final double BEHIND_DISTANCE = 3.0;

    /** ... and this far above their eyes. */
    private static final double BEHIND_RISE = 0.35;

    /** How far ahead of the player the returning camera ends up looking. */
    private static final double FOCUS_LEAD = 4.0;

    /** Dive-return apex, this high above the player's eyes. */
    private static final double DIVE_HEIGHT = 48.0;

    /** Dive-return apex setback behind the facing direction, blocks. */
    private static final double DIVE_SET_BACK = 6.0;

    /** Dive-return field-of-view overshoot, peaking mid-return. */
    private static final double DIVE_WIDEN = 0.3;

    /** Share of a dive-return spent swooping up before falling back onto the player. */
    private static final double DIVE_RISE = 0.45;

    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    /** Whether verbose INFO-level shot logging is wanted (see {@code devCycle}). */
    private static final boolean LOUD = Boolean.getBoolean("absoluteafkcinema.verbose")
            || Boolean.getBoolean("absoluteafkcinema.devCycle");

    private final RandomSource rng = RandomSource.create();

    private final TargetFinder finder = new TargetFinder();
    private final ShotFactory factory = new ShotFactory();

    /** Recently shown target keys, newest last. */
    private final Deque<Object> recentKeys = new ArrayDeque<>();

    private final CinemaMusic music = new CinemaMusic();

    private boolean active;
    private long startedMs;
    private int shotCount;

    private Shot shot;
    private CameraPose lastPose;

    /** The screen pulled out of the way while the cinema plays (usually null). */
    private Screen parkedScreen;

    private CameraType previousCameraType;
    private boolean previousHideGui;

    /** Until when the captured camera values keep being re-applied after a stop. */
    private long reassertUntilMs;

    private boolean pendingNextShot;
    private boolean hintShown;

    /** True while the camera glides back; replaces the instant cut with an eased hand-back. */
    private boolean returning;

    /** True once previous camera + HUD are restored (one-shot flag for long returns). */
    private boolean viewRestored;

    private long returnStartMs;
    private long returnMs;

    /** Camera pose at the moment the cinema ended — the fly-back starts here. */
    private CameraPose returnFrom;

    /** Letterbox bar scale at stop, fading down. */
    private float barAtStop;

    private CinemaController() {
    }

    public boolean isActive() {
        return active;
    }

    /** Active OR still gliding back — the HUD letterbox keeps drawing until the return lands. */
    public boolean isShowing() {
        return active || returning;
    }

    public long startedMs() {
        return startedMs;
    }

    public CameraPose lastPose() {
        return lastPose;
    }

    /**
     * Open screens the cinema is allowed to play "behind": container screens, if the config allows it.
     */
    public static boolean canRunBehind(Screen screen) {
        return screen instanceof AbstractContainerScreen<?>
                && AbsoluteAfkCinemaConfig.INSTANCE.whileInventoryOpen.get();
    }

    /** Called once per client tick. */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();

        if (returning) {
            tickReturn(mc);
            return;
        }

        if (!active) {
            // For a short while after stopping, keep re-applying the restored camera type and HUD
            // state in case something else changed them back.
            if (reassertUntilMs > Util.getMillis()) {
                if (previousCameraType != null && mc.options.getCameraType() != previousCameraType) {
                    mc.options.setCameraType(previousCameraType);
                }
                if (mc.gui.hud.isHidden() != previousHideGui) {
                    mc.gui.hud.toggle();
                }
            }
            if (shouldStart(mc)) {
                start(false);
            }
            return;
        }

        if (shouldStop(mc)) {
            stop();
            return;
        }

        music.tick();

        long now = Util.getMillis();
        // A new shot is picked when there is none, when a frame flagged the current one invalid,
        // or when it has spoiled or finished.
        if (shot == null || pendingNextShot || !shot.isValid() || shot.isSpoiled() || shot.isFinished(now)) {
            nextShot(mc, now);
        }
    }

    /** Input intercept: ends the cinema after the grace window. */
    public void onInput() {
        if (active && Util.getMillis() - startedMs > INPUT_GRACE_MS) {
            stop();
        }
    }

    /** Manual start/stop from the keybind. Starting overrides the idle timer. */
    public void toggle() {
        if (active) {
            stop();
        } else {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.level != null) {
                start(true);
            }
        }
    }

    private boolean shouldStart(Minecraft mc) {
        if (!cfg.enabled.get()
                || mc.player == null
                || mc.level == null
                || mc.isPaused()) {
            return false;
        }
        // Only container screens (when allowed) may stay open; any other screen defers.
        if (mc.gui.screen() != null && !canRunBehind(mc.gui.screen())) {
            return false;
        }
        if (mc.getCameraEntity() != null && mc.getCameraEntity() != mc.player) {
            return false;
        }
        if (mc.player.isDeadOrDying() || mc.player.isSpectator()) {
            return false;
        }
        if (cfg.onlyWhenWindowFocused.get() && !mc.isWindowActive()) {
            return false;
        }
        return IdleTracker.idleMillis() >= cfg.idleSeconds.get() * 1000L;
    }

    private boolean shouldStop(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return true;
        }
        // Any screen other than an allowed container screen ends the cinema.
        if (mc.gui.screen() != null && !canRunBehind(mc.gui.screen())) {
            return true;
        }
        if (player.isDeadOrDying()) {
            return true;
        }
        if (mc.getCameraEntity() != null && mc.getCameraEntity() != player) {
            return true;
        }
        return cfg.exitOnDamage.get() && player.hurtTime > 0;
    }

    private void start(boolean manual) {
        Minecraft mc = Minecraft.getInstance();

        // Cut a running hand-back short.
        if (returning) {
            // restoreView clears returning, so the active check below and the new session start
            // from a fully restored view.
            restoreView(mc);
        }
        if (active) {
            return;
        }
        active = true;
        // Every session hands the view back once, however the last one ended.
        viewRestored = false;
        startedMs = Util.getMillis();
        shotCount = 0;
        shot = null;
        lastPose = null;
        recentKeys.clear();

        parkScreen(mc);

        previousCameraType = mc.options.getCameraType();
        previousHideGui = mc.gui.hud.isHidden();

        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        if (cfg.hideHud.get() && !previousHideGui) {
            mc.gui.hud.toggle();
        }

        PerspectiveApiCompat.standDown();

        nextShot(mc, startedMs);

        music.start();

        if (cfg.showStartMessage.get() && mc.player != null) {
            mc.player.sendSystemMessage(Component.translatable("absoluteafkcinema.message.started"));
            if (!hintShown) {
                // One-time pointer to the settings key.
                hintShown = true;
                mc.player.sendSystemMessage(Component.translatable(
                        "absoluteafkcinema.message.hint",
                        ClientSetup.SETTINGS_KEY.getTranslatedKeyMessage()));
            }
        }
        AbsoluteAfkCinema.LOGGER.debug("Absolute AFK Cinema started ({})", manual ? "manual" : "idle");
    }

    /** Ends the cinema and restores the pre-cinema view (or starts the eased hand-back). */
    public void stop() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The bar scale is read while active is still true, so the hand-back fades the bars down
        // from where they actually were.
        barAtStop = barScale();
        active = false;
        shot = null;
        pendingNextShot = false;

        unparkScreen(mc);

        music.stop();

        // The stop input shouldn't instantly count as activity and relaunch idleness.
        IdleTracker.touch();

        if (!beginReturn(mc)) {
            restoreView(mc);
        }
        AbsoluteAfkCinema.LOGGER.debug("Absolute AFK Cinema stopped ({})",
                returning ? cfg.returnStyle.get() + " hand-back over " + returnMs + "ms" : "instant");
    }

    /**
     * Starts the eased hand-back from the current camera pose. For the fly-back style the duration
     * stretches with the pose's distance to the player.
     *
     * @return false when the instant cut applies (disabled, no player/pose, or a menu is open —
     *         menus must be usable immediately)
     */
    private boolean beginReturn(Minecraft mc) {
        int configured = cfg.returnMillis.get();
        if (cfg.returnStyle.get() == AbsoluteAfkCinemaConfig.ReturnStyle.INSTANT
                || configured <= 0 || lastPose == null || mc.player == null || mc.level == null) {
            return false;
        }
        if (mc.gui.screen() != null) {
            return false;
        }
        double blocks = lastPose.pos().distanceTo(mc.player.getEyePosition(1f));
        // The stretch is clamped to [1, 1.8]: a camera 6 blocks away gives 1.0, one 18 blocks away
        // gives 1.5, and one 30 blocks away is capped at 1.8.
        double scale = Mth.clamp(blocks / RETURN_REFERENCE_BLOCKS, 1.0, RETURN_MAX_STRETCH);
        returning = true;
        viewRestored = false;
        returnStartMs = Util.getMillis();
        // Only FLY uses the distance stretch. For example, 1000 ms configured at scale 1.5 gives
        // 1500 ms; DIVE and FADE keep the configured length.
        returnMs = Math.round(configured * (cfg.returnStyle.get() == AbsoluteAfkCinemaConfig.ReturnStyle.FLY ? scale : 1.0));
        returnFrom = lastPose;
        // A third-person player gets their own camera mode back right away, so the return aims at it.
        if (previousCameraType != null && !previousCameraType.isFirstPerson()) {
            mc.options.setCameraType(previousCameraType);
        }
        return true;
    }

    private void tickReturn(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gui.screen() != null) {
            // Logged out or a menu opened mid-return; the view comes back as-is.
            restoreView(mc);
            return;
        }
        // FADE swaps the camera back at the midpoint, while the screen is fully black; the
        // fadeAlpha curve is opaque between t 0.45 and 0.6.
        if (cfg.returnStyle.get() == AbsoluteAfkCinemaConfig.ReturnStyle.FADE && returnProgress() >= 0.5) {
            restoreCameraAndHud(mc);
        }
        if (returnProgress() >= 1.0) {
            restoreView(mc);
        }
    }

    private void restoreView(Minecraft mc) {
        restoreCameraAndHud(mc);
        returning = false;
        returnFrom = null;
        lastPose = null;
    }

    private void restoreCameraAndHud(Minecraft mc) {
        // This is one-shot per hand-back: FADE calls it on every tick after the midpoint, and
        // restoreView calls it again when the return ends.
        if (viewRestored) {
            return;
        }
        viewRestored = true;
        if (previousCameraType != null) {
            mc.options.setCameraType(previousCameraType);
        }
        if (mc.gui.hud.isHidden() != previousHideGui) {
            mc.gui.hud.toggle();
        }
        PerspectiveApiCompat.release();
        // Keep re-asserting the restored view for a moment.
        reassertUntilMs = Util.getMillis() + 400L;
    }

    private double returnProgress() {
        // Math.max(1, ...) avoids dividing by zero when returnMs is 0.
        return Mth.clamp((double) (Util.getMillis() - returnStartMs) / Math.max(1, returnMs), 0.0, 1.0);
    }

    /** Closes an allowed open screen for the duration of the cinema, remembering it. */
    private void parkScreen(Minecraft mc) {
        Screen open = mc.gui.screen();
        if (open == null || !canRunBehind(open)) {
            return;
        }
        parkedScreen = open;
        ((GuiScreenAccessor) mc.gui).absoluteafkcinema$setScreen(null);
    }

    /** Restores a parked screen — unless the world moved on meanwhile. */
    private void unparkScreen(Minecraft mc) {
        Screen parked = parkedScreen;
        parkedScreen = null;
        if (parked == null || mc.gui.screen() != null) {
            return;
        }
        if (mc.level == null || mc.player == null) {
            return;
        }
        // A container screen whose menu the player has left is closed; don't reopen a ghost.
        if (parked instanceof AbstractContainerScreen<?> container
                && mc.player.containerMenu != container.getMenu()) {
            return;
        }
        ((GuiScreenAccessor) mc.gui).absoluteafkcinema$setScreen(parked);
    }

    private void nextShot(Minecraft mc, long now) {
        pendingNextShot = false;
        if (mc.player == null || mc.level == null) {
            return;
        }
        String lastKind = shot != null ? ShotFactory.kindOf(shot) : "";

        Shot next = null;
        for (int attempt = 0; attempt < 4 && next == null; attempt++) {
            // Up to four target picks are tried; if every one yields no shot, the player becomes
            // the fallback target, so a session always has a shot.
            CinemaTarget target = finder.pick(mc.level, mc.player, rng, recentKeys);
            next = factory.create(target, rng, mc.level, mc.player, lastKind);
        }
        if (next == null) {
            next = factory.fallback(new EntityTarget(mc.player), rng);
        }

        boolean fade = wantsFade(shotCount);
        // The very first shot always fades in over the longer start fade, whatever the transition
        // setting; later shots fade only when wantsFade says so.
        int fadeIn = shotCount == 0 ? START_FADE_MS : (fade ? CUT_FADE_MS : 0);
        // The fade-out of this shot is decided by the next shot's index, so its fade-out and the
        // next shot's fade-in use the same rule.
        boolean nextFades = wantsFade(shotCount + 1);
        next.start(now, fadeIn, nextFades ? CUT_FADE_MS : 0);

        remember(next.target().key());
        shot = next;
        shotCount++;
        String line = "Shot " + shotCount + ": " + next.name()
                + " on " + next.target().describe()
                + " (" + Scene.of(mc.level, mc.player).describe() + ")";
        if (LOUD) {
            AbsoluteAfkCinema.LOGGER.info(line);
        } else {
            AbsoluteAfkCinema.LOGGER.debug(line);
        }
    }

    private boolean wantsFade(int index) {
        return switch (cfg.transition.get()) {
            case CUT -> false;
            case FADE -> true;
            // With MIXED, every third cut fades: shots 0, 3, 6 and so on.
            case MIXED -> index % 3 == 0;
        };
    }

    private void remember(Object key) {
        int keep = cfg.rememberTargets.get();
        if (keep <= 0) {
            return;
        }
        // Newest keys go last and the oldest are dropped first, so at most rememberTargets keys
        // are kept; a value of zero or less keeps none.
        recentKeys.addLast(key);
        while (recentKeys.size() > keep) {
            recentKeys.pollFirst();
        }
    }

    /** Called once per frame: the pose the current shot or the hand-back wants, or null. */
    public CameraPose poseForFrame(float partialTick, Camera camera) {
        if (returning) {
            return returnPose(partialTick, camera);
        }
        if (!active || shot == null) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return null; // logged out / rendering a stale frame
        }
        if (!shot.isValid()) {
            // The next tick replaces the shot; until then the last pose is held.
            pendingNextShot = true;
            return lastPose; // hold the last good pose for the rest of this frame
        }
        lastPose = shot.pose(Util.getMillis(), partialTick, mc.level, mc.player);
        return lastPose;
    }

    /**
     * One frame of the eased hand-back from {@link #returnFrom}, in the configured return style.
     */
    private CameraPose returnPose(float partialTick, Camera camera) {
        Minecraft mc = Minecraft.getInstance();
        // Once the view is restored mid-FADE, or the player is gone, the vanilla camera takes
        // over.
        if (viewRestored || returnFrom == null || mc.player == null || mc.level == null) {
            lastPose = null;
            return null;
        }
        if (cfg.returnStyle.get() == AbsoluteAfkCinemaConfig.ReturnStyle.FADE) {
            // The camera holds still until the screen is black and the view gets restored.
            lastPose = returnFrom;
            return lastPose;
        }
        CameraPose target = playerPose(partialTick, camera, mc.player);
        Vec3 pivot = mc.player.getEyePosition(partialTick);
        lastPose = cfg.returnStyle.get() == AbsoluteAfkCinemaConfig.ReturnStyle.DIVE
                ? divePose(target, pivot)
                : flightPose(target, pivot);
        return lastPose;
    }

    /**
     * Dive hand-back: rise to an apex high above and set back behind the player while turning to
     * face them, then fall back down into the player's view. The field of view widens mid-return.
     */
    private CameraPose divePose(CameraPose target, Vec3 pivot) {
        double t = returnProgress();
        // This is the facing direction flattened to horizontal, so the apex sits straight behind
        // the player whatever their pitch.
        Vec3 back = CamMath.fromRotation(target.yaw(), target.pitch()).multiply(1, 0, 1).normalize();
        Vec3 apex = pivot.subtract(back.scale(DIVE_SET_BACK)).add(0, DIVE_HEIGHT, 0);
        float fov = (float) (CamMath.lerp(returnFrom.fovScale(), target.fovScale(), CamMath.smoother(t))
                * (1.0 + DIVE_WIDEN * Math.sin(Math.PI * t)));

        if (t < DIVE_RISE) {
            double u = CamMath.smoother(t / DIVE_RISE);
            Vec3 pos = CamMath.lerp(returnFrom.pos(), apex, u);
            float[] look = CamMath.lookAt(pos, pivot);
            // Turning toward the player finishes in the first half of the rise, at t = 0.225.
            double turn = CamMath.smoother(Math.min(1.0, t / (DIVE_RISE / 2)));
            // The yaw delta is wrapped so the turn takes the short way round, never a spin of more
            // than 180°.
            float yaw = returnFrom.yaw() + (float) (Mth.wrapDegrees(look[0] - returnFrom.yaw()) * turn);
            float pitch = (float) CamMath.lerp(returnFrom.pitch(), look[1], turn);
            return new CameraPose(pos, yaw, pitch, (float) (returnFrom.roll() * (1 - u)), fov);
        }
        double v = (t - DIVE_RISE) / (1 - DIVE_RISE);
        Vec3 pos = CamMath.lerp(apex, target.pos(), CamMath.easeIn(v));
        Vec3 ahead = target.pos().add(CamMath.fromRotation(target.yaw(), target.pitch()).scale(FOCUS_LEAD));
        // The look target stays on the player until 60% of the fall, then tips to a point 4 blocks
        // ahead, so the hand-off matches the player's own view direction.
        double tip = CamMath.smoother(Mth.clamp((v - 0.6) / 0.4, 0.0, 1.0));
        return CameraPose.lookingAt(pos, CamMath.lerp(pivot, ahead, tip), 0f, fov);
    }

    /**
     * Fly-back: swing around the player to a spot just behind them, THEN glide forward into the
     * player's view, leveling the shot's roll during the swing.
     */
    private CameraPose flightPose(CameraPose target, Vec3 pivot) {
        double t = returnProgress();
        float fov = (float) CamMath.lerp(returnFrom.fovScale(), target.fovScale(), CamMath.smoother(t));
        Vec3 behind = pivot.subtract(CamMath.fromRotation(target.yaw(), target.pitch())
                .multiply(1, 0, 1).normalize().scale(BEHIND_DISTANCE)).add(0, BEHIND_RISE, 0);

        if (t < SWING_PART) {
            double u = CamMath.smoother(t / SWING_PART);
            // Orbit: interpolate bearing, elevation and distance around the player.
            Vec3 from = returnFrom.pos().subtract(pivot);
            Vec3 to = behind.subtract(pivot);
            double radius = CamMath.lerp(from.length(), to.length(), u);
            // The bearing delta is wrapped so the orbit goes the short way round the player.
            double angle = CamMath.angleOf(from) + CamMath.wrapRadians(CamMath.angleOf(to) - CamMath.angleOf(from)) * u;
            double elevation = CamMath.lerp(elevationOf(from), elevationOf(to), u);
            // The radius is kept at least 0.4 blocks so the camera doesn't pass through the eye
            // point when starting close.
            Vec3 pos = pivot.add(CamMath.direction(angle, elevation).scale(Math.max(0.4, radius)));
            // The camera finishes turning to face the player in the first 40% of the swing, at t =
            // 0.24.
            double turn = CamMath.smoother(Math.min(1.0, t / (SWING_PART * 0.4)));
            float[] look = CamMath.lookAt(pos, pivot);
            float yaw = returnFrom.yaw() + (float) (Mth.wrapDegrees(look[0] - returnFrom.yaw()) * turn);
            float pitch = (float) CamMath.lerp(returnFrom.pitch(), look[1], turn);
            return new CameraPose(pos, yaw, pitch, (float) (returnFrom.roll() * (1 - u)), fov);
        }
        double v = CamMath.smoother((t - SWING_PART) / (1 - SWING_PART));
        Vec3 pos = CamMath.lerp(behind, target.pos(), v);
        Vec3 ahead = target.pos().add(CamMath.fromRotation(target.yaw(), target.pitch()).scale(FOCUS_LEAD));
        return CameraPose.lookingAt(pos, CamMath.lerp(pivot, ahead, v), 0f, fov);
    }

    private static double elevationOf(Vec3 v) {
        double length = v.length();
        // Near-zero vectors get elevation 0, avoiding 0/0. The ratio is clamped to guard asin
        // against rounding just past ±1.
        return length < 1.0E-4 ? 0.0 : Math.asin(Mth.clamp(v.y / length, -1.0, 1.0));
    }

    private CameraPose playerPose(float partialTick, Camera camera, LocalPlayer player) {
        // A third-person player's camera mode was already restored in beginReturn, so the glide
        // ends on that camera's live pose instead of the eyes.
        if (previousCameraType != null && !previousCameraType.isFirstPerson()) {
            return new CameraPose(camera.position(), camera.yRot(), camera.xRot(), 0f, 1f);
        }
        return new CameraPose(player.getEyePosition(partialTick),
                player.getViewYRot(partialTick), player.getViewXRot(partialTick), 0f, 1f);
    }

    /** Letterbox bar progress in [0,1] for the HUD: slides in on start, out on stop. */
    public float barScale() {
        if (active) {
            return (float) CamMath.easeOut(Mth.clamp((Util.getMillis() - startedMs) / (double) BAR_SLIDE_MS, 0, 1));
        }
        if (returning) {
            return (float) (barAtStop * (1.0 - CamMath.smooth(returnProgress())));
        }
        return 0f;
    }

    /** Name of the running shot, or empty when there is none. */
    public String shotName() {
        Shot current = shot;
        return current == null ? "" : current.name();
    }

    /** The playing track's display name. */
    public String trackName() {
        return music.nowPlaying();
    }

    /** The skip keybind: advances the music. */
    public void skipTrack() {
        music.skip();
    }

    /** Transition black-fade alpha in [0,1]. */
    public float fadeAlpha() {
        if (returning) {
            if (cfg.returnStyle.get() != AbsoluteAfkCinemaConfig.ReturnStyle.FADE) {
                return 0f;
            }
            // Fade to black, stay black around the midway cut, then fade back in.
            double t = returnProgress();
            return (float) Mth.clamp(Math.min(t / 0.45, (1 - t) / 0.4), 0.0, 1.0);
        }
        return active && shot != null ? shot.fadeAlpha(Util.getMillis()) : 0f;
    }
}
