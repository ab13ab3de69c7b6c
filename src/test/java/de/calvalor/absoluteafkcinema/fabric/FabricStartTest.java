/*
 * Boots the client through the Fabric path into a temp run folder and checks what startup leaves
 * behind: the client JSON with idleSeconds at 30, the music folder with its placeholder text, and
 * the toggle, settings and next-track keys in the game's key list.
 */
package de.calvalor.absoluteafkcinema.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.client.ClientSetup;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    @TempDir
    Path run;

    @Test
    void theClientEntrypointWritesItsFilesAndRegistersTheThreeKeys() throws Exception {
        Minecraft mc = Main.boot("fabric", Dist.CLIENT, run);
        assertTrue(Files.readString(run.resolve("config/absoluteafkcinema-client.json")).contains("\"idleSeconds\": 30"));
        assertTrue(Files.exists(run.resolve("config/absoluteafkcinema/music/PUT MUSIC HERE.txt")));
        assertTrue(mc.options.keyMappings.contains(ClientSetup.TOGGLE_KEY));
        assertTrue(mc.options.keyMappings.contains(ClientSetup.SETTINGS_KEY));
        assertTrue(mc.options.keyMappings.contains(ClientSetup.NEXT_TRACK_KEY));
    }
}
