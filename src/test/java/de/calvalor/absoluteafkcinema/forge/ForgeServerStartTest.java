/*
 * Boots through the Forge path as a dedicated server and expects no client at all: boot returns no
 * Minecraft, no config folder appears in the run folder, and no config screen factory is
 * registered.
 */
package de.calvalor.absoluteafkcinema.forge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeServerStartTest {
    @TempDir
    Path run;

    @Test
    void theServerDistTouchesNothingOfTheClient() throws Exception {
        assertNull(Main.boot("forge", Dist.DEDICATED_SERVER, run));
        assertFalse(Files.exists(run.resolve("config")));
        assertNull(ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class));
    }
}
