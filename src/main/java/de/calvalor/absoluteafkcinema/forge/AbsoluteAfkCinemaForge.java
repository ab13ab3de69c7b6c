package de.calvalor.absoluteafkcinema.forge;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.client.ClientSetup;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge mod entrypoint. The whole mod is client-side, so we only attach client wiring
 * when running on {@link Dist#CLIENT}. On other dists it only logs a notice.
 */
@Mod("absoluteafkcinema")
public class AbsoluteAfkCinemaForge {

    public AbsoluteAfkCinemaForge(FMLJavaModLoadingContext context) {
        // Advertise the mod as ignore-server-version so the server side doesn't need it.
        context.registerDisplayTest(IExtensionPoint.DisplayTest.IGNORE_SERVER_VERSION);

        // Client wiring is reached only on the client dist, so client-only classes are never
        // touched on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Run path-init at construction time.
            AbsoluteAfkCinema.initClient(FMLPaths.CONFIGDIR.get());
            // Register keybinds via the dedicated client-only event.
            context.getModEventBus().addListener((RegisterKeyMappingsEvent event) -> {
                // These three keys are registered once, when Forge fires the registration event on
                // the mod bus; keys created later would not be registered here.
                event.register(ClientSetup.TOGGLE_KEY);
                event.register(ClientSetup.SETTINGS_KEY);
                event.register(ClientSetup.NEXT_TRACK_KEY);
            });
            // Register the settings screen for Forge's Mods list.
            ForgeClientSetup.registerConfigScreen();
        } else {
            // The mod still loads on a server so a shared mod list does not fail.
            AbsoluteAfkCinema.LOGGER.info("Absolute AFK Cinema is a client-side mod; nothing to do on the server.");
        }
    }
}
