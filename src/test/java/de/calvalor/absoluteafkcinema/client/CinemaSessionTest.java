/*
 * Drives the booted client with scripted commands (wait, key, move, click, scroll, hurt, focus,
 * inventory) to check the cinema end to end: what starts it, what holds it back, what ends it, how
 * camera, zoom, HUD, letterbox and pause menu behave, and how each return style gives the view
 * back. The client is booted once for the class while config and controller are singletons, so
 * quiet() stops any running cinema, ticks until it has finished showing, resets every option and
 * pins INSTANT return with music off before each test.
 */
package de.calvalor.absoluteafkcinema.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.ReturnStyle;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import io.github.leawind.perspectiveapi.api.PerspectiveAPI;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3, 4, 6, 7, 11 and 12 of the cinema, through the game as the stand-in runs it (Fabric). */
class CinemaSessionTest {
    @TempDir
    static Path run;

    static Minecraft mc;
    final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
    final CinemaController cinema = CinemaController.INSTANCE;

    @BeforeAll
    static void boot() throws Exception {
        // One client for all tests, rooted in the temporary run directory.
        mc = Main.boot("fabric", Dist.CLIENT, run);
    }

    @BeforeEach
    void quiet() {
        cinema.stop();
        while (cinema.isShowing()) Main.tick();
        cfg.sectionNames().forEach(s -> cfg.options(s).forEach(AbsoluteAfkCinemaConfig.Option::reset));
        // INSTANT makes later stops end at once, so assertions right after an exit need no
        // waiting.
        cfg.returnStyle.set(ReturnStyle.INSTANT);
        cfg.music.set(false);
        mc.gui.setScreen(null);
        mc.setWindowActive(true);
        Main.command("wait 1");
    }

    static void run(String... commands) {
        for (String c : commands) Main.command(c);
    }

    @Test
    void idleTimeStartsTheCinemaUnlessSomethingHoldsItBack() {
        // With a three-second idle limit, two seconds is still short of it and four seconds is
        // past it.
        cfg.idleSeconds.set(3);
        run("wait 2s");
        assertFalse(cinema.isActive());
        run("wait 2s");
        assertTrue(cinema.isActive());
        // Shown here: the cinema switches to the back third-person view and disables
        // PerspectiveAPI while it runs.
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        assertFalse(PerspectiveAPI.isEnabled(), "the perspective mod stands down");
        run("move 50 50", "wait 1");
        assertFalse(cinema.isShowing());
        assertTrue(PerspectiveAPI.isEnabled(), "and gets its switch back");
        // The switch is restored to what it was when the cinema started, so one that was off stays
        // off.
        PerspectiveAPI.setEnabled(false);
        run("key A", "wait 1s", "key A", "wait 1");
        assertFalse(PerspectiveAPI.isEnabled(), "a switch that was off stays off");
        PerspectiveAPI.setEnabled(true);

        // While the window is unfocused the cinema must not start even after five seconds; one
        // tick after focus returns it starts, since the idle time has already run out.
        cfg.onlyWhenWindowFocused.set(true);
        run("focus off", "wait 5s");
        assertFalse(cinema.isActive());
        run("focus on", "wait 1");
        assertTrue(cinema.isActive());
        mc.player.setSpectator(true);
        // The move ends the current run first, so what follows tests a fresh start while in
        // spectator mode.
        run("wait 1s", "move 60 60", "wait 5s");
        assertFalse(cinema.isActive(), "never for a spectator");
        mc.player.setSpectator(false);
    }

    @Test
    void aContainerScreenIsParkedAndComesBackButOtherScreensHoldTheCinema() {
        mc.player.teleport(mc.level, new Vec3(0.5, 64, 0.5));
        cfg.idleSeconds.set(3);
        // The pause screen stays open five seconds past the three-second limit and still holds the
        // cinema back.
        run("key Escape", "wait 5s");
        assertFalse(cinema.isActive(), "the pause screen holds it");
        // Escape closes the pause screen, then the inventory, a container screen, is opened.
        run("key Escape", "inventory");
        Screen inventory = mc.gui.screen();
        run("wait 4s");
        assertTrue(cinema.isActive());
        // The container screen is taken out of the Gui while the cinema runs.
        assertNull(mc.gui.screen(), "parked while the cinema runs");
        run("move 10 10", "wait 1");
        assertFalse(cinema.isActive());
        // Ending the cinema puts back the very same instance, so its state is not rebuilt.
        assertSame(inventory, mc.gui.screen(), "the same screen, not a new one");
    }

    @Test
    void theToggleKeyStartsAndStopsItAndTheModsKeysAreNotInput() {
        // Key A toggles the cinema, key C skips the track and must not count as input, and key B
        // opens the settings screen and stops the cinema.
        run("key A", "wait 1s");
        assertTrue(cinema.isActive());
        run("key C", "wait 5");
        assertTrue(cinema.isActive(), "the track key is no input");
        run("key A", "wait 1");
        assertFalse(cinema.isShowing());
        run("key A", "wait 1s", "key B", "wait 1");
        assertFalse(cinema.isActive());
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.gui.screen());
    }

    @Test
    void eachFrameTheCameraTakesTheShotsPoseAndZoom() {
        run("key A", "wait 2s");
        Camera camera = mc.gameRenderer.getMainCamera();
        CameraPose pose = cinema.lastPose();
        // Position and angles match the controller's last pose, and roll comes from ClientHooks,
        // as CameraMixin applies them.
        assertTrue(pose.pos().distanceTo(camera.position()) < 1.0E-6);
        assertEquals(pose.yaw(), camera.yRot(), 1.0E-4);
        assertEquals(pose.pitch(), camera.xRot(), 1.0E-4);
        assertEquals(ClientHooks.roll(), camera.roll(), 1.0E-4);
        // The field of view is the 70 the game computes, times the scale GameRendererMixin
        // applies.
        assertEquals(70 * ClientHooks.fovScale(), mc.gameRenderer.lastFov(), 1.0E-3);
        // If the pose zooms, the zoom must show up in ClientHooks.fovScale.
        assertTrue(Math.abs(ClientHooks.fovScale() - 1) > 1.0E-4 || Math.abs(pose.fovScale() - 1) < 1.0E-4);
    }

    @Test
    void keysClicksScrollingAndMovementEndItButOnlyAfterTheGraceTime() {
        // Each input is tried right after the start, when it must be ignored, and again a second
        // later, when it must end the cinema.
        for (String input : List.of("key W", "click", "scroll 1", "move 33 44")) {
            run("key A", input, "wait 1");
            assertTrue(cinema.isActive(), input + " right at the start is ignored");
            // Only the move contains "33", so the second move goes to 34 44; a move to the same
            // point would be no movement at all.
            run("wait 1s", input.replace("33", "34"), "wait 1");
            assertFalse(cinema.isActive(), input + " ends it");
        }
    }

    @Test
    void damageEndsItOnlyWhenExitOnDamageIsOn() {
        // exitOnDamage is off after the reset, so a small hurt leaves the cinema running.
        run("key A", "wait 1s", "hurt 0.1", "wait 2");
        assertTrue(cinema.isActive());
        cfg.exitOnDamage.set(true);
        run("wait 1s", "hurt 0.1", "wait 2");
        assertFalse(cinema.isActive());
    }

    @Test
    void everyReturnStyleHandsTheViewBackToThePlayersEyes() {
        // A two-second return, so the animation is still going 18 ticks after the exit.
        cfg.returnMillis.set(2000);
        Vec3 eye = mc.player.getEyePosition(1f);
        for (ReturnStyle style : ReturnStyle.values()) {
            cfg.returnStyle.set(style);
            // The move target depends on the style's ordinal, so each iteration's move lands
            // somewhere new and counts as input.
            run("key A", "wait 3s", "move " + style.ordinal() + " 5", "wait 1");
            // Only INSTANT has stopped showing right after the exit; the others are animating.
            assertEquals(style != ReturnStyle.INSTANT, cinema.isShowing(), style.name());
            run("wait 18");
            Camera camera = mc.gameRenderer.getMainCamera();
            // FADE is fully black at this point.
            if (style == ReturnStyle.FADE) assertEquals(1f, cinema.fadeAlpha(), 1.0E-3, "black around the cut");
            if (style == ReturnStyle.DIVE) assertTrue(camera.position().y > eye.y + 30, "up at the apex");
            if (style == ReturnStyle.FLY) assertTrue(camera.position().distanceTo(eye) > 0.5, "still flying");
            run("wait 3s"); // a far camera stretches FLY up to 1.8 times
            assertFalse(cinema.isShowing(), style.name());
            // After every style the view is first person, the HUD is back and the camera sits
            // exactly at the eye.
            assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
            assertFalse(mc.gui.hud.isHidden());
            assertTrue(mc.gameRenderer.getMainCamera().position().distanceTo(eye) < 1.0E-6, style.name());
        }
    }

    /**
     * True when the last frame holds a non-text draw with exactly this rectangle and colour, i.e.
     * a filled bar.
     */
    static boolean drew(int x1, int y1, int x2, int y2, int color) {
        return mc.gameRenderer.lastFrame().ops().stream().anyMatch(op -> op.text() == null && op.x1() == x1
                && op.y1() == y1 && op.x2() == x2 && op.y2() == y2 && op.color() == color);
    }

    @Test
    void theLetterboxIsDrawnOverTheGameAndTheHudAndChatAreHidden() {
        // The bars are 11 percent of the 270-pixel height: 29.7 rounds to 30, drawn in opaque
        // black at top and bottom of the 480-wide screen.
        int bar = (int) Math.round(270 * 0.11);
        run("key A", "wait 1s");
        assertTrue(mc.gui.hud.isHidden());
        assertTrue(drew(0, 0, 480, bar, 0xFF000000), "letterbox drawn while the HUD is hidden");
        assertTrue(drew(0, 270 - bar, 480, 270, 0xFF000000));
        assertFalse(mc.gui.chatDrawn());

        cfg.hideHud.set(false);
        // Stop and start again so the new hideHud value applies to a fresh run.
        run("key A", "wait 1", "key A", "wait 1s");
        assertFalse(mc.gui.hud.isHidden());
        // Chat stays hidden even when the HUD is shown, and the letterbox is still drawn.
        assertFalse(mc.gui.chatDrawn(), "chat hidden on its own");
        assertTrue(drew(0, 0, 480, bar, 0xFF000000));
        run("key A", "wait 1");
        // Once the cinema ends the chat returns and the bars are gone.
        assertTrue(mc.gui.chatDrawn());
        assertFalse(drew(0, 0, 480, bar, 0xFF000000));
    }

    /**
     * Finds a widget on the current screen by its shown label, or null when there is none.
     */
    private static AbstractWidget button(String label) {
        return mc.gui.screen().widgets().stream().filter(w -> w.getMessage().getString().equals(label))
                .findFirst().orElse(null);
    }

    @Test
    void theGameMenuHasTheCinemaButtonOnlyWhenTheOptionIsOn() {
        run("key Escape");
        AbstractWidget cinemaButton = button("AFK Cinema");
        // Clicks five pixels inside the button's corner.
        run("click " + (cinemaButton.getX() + 5) + " " + (cinemaButton.getY() + 5));
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.gui.screen());
        run("key Escape");
        // Escape from settings returns to the pause screen that opened it.
        assertInstanceOf(PauseScreen.class, mc.gui.screen(), "the game menu is its parent");
        run("key Escape");
        cfg.pauseMenuButton.set(false);
        // The menu is closed and reopened so its init runs again with the option off.
        run("key Escape");
        assertNull(button("AFK Cinema"));
    }
}
