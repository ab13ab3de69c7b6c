/*
 * Boots the client through the Forge path and checks registration and camera control from end to
 * end. Startup must leave the config JSON, the music folder and the three keys, and must register
 * a config screen factory, which the config command uses to open the settings screen. After key A
 * starts the cinema and 20 waits pass, the camera's yaw and pitch must equal the controller's last
 * pose, both in a rendered frame and when a ComputeCameraAngles event is posted directly.
 */
package de.calvalor.absoluteafkcinema.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.ClientSetup;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeStartTest {
    @TempDir
    Path run;

    @Test
    void theClientDistRegistersKeysTheConfigScreenAndTheCameraAngles() throws Exception {
        Minecraft mc = Main.boot("forge", Dist.CLIENT, run);
        assertTrue(Files.exists(run.resolve("config/absoluteafkcinema-client.json")));
        assertTrue(Files.isDirectory(run.resolve("config/absoluteafkcinema/music")));
        assertTrue(mc.options.keyMappings.contains(ClientSetup.TOGGLE_KEY), "registered through the mod bus event");
        assertTrue(mc.options.keyMappings.contains(ClientSetup.SETTINGS_KEY));
        assertTrue(mc.options.keyMappings.contains(ClientSetup.NEXT_TRACK_KEY));

        assertNotNull(ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class));
        // Opens the mod's screen through the registered factory; Escape closes it again before the
        // cinema starts.
        Main.command("config");
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.gui.screen());
        Main.command("key Escape");

        Main.command("key A");
        Main.command("wait 20");
        assertTrue(CinemaController.INSTANCE.isActive());
        CameraPose pose = CinemaController.INSTANCE.lastPose();
        Camera camera = mc.gameRenderer.getMainCamera();
        // Must match within a thousandth of a degree, so the rendered camera has taken the
        // cinema's angles.
        assertEquals(pose.yaw(), camera.yRot(), 1.0E-3);
        assertEquals(pose.pitch(), camera.xRot(), 1.0E-3);

        // Whatever earlier listeners leave on the event, the cinema's angles come out of it.
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(camera, 1.0, 12f, 34f, 0f);
        // The event starts with yaw 12, pitch 34 and roll 0, and the cinema's handler on the Forge
        // bus is expected to overwrite the yaw and pitch.
        MinecraftForge.EVENT_BUS.post(event);
        assertEquals(CinemaController.INSTANCE.lastPose().yaw(), event.getYaw(), 1.0E-3);
        assertEquals(CinemaController.INSTANCE.lastPose().pitch(), event.getPitch(), 1.0E-3);
    }
}
