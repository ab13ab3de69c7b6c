/*
 * Fabric client entry point that starts the shared client code with Fabric's config directory,
 * then registers the toggle, settings and next-track key mappings.
 */
package de.calvalor.absoluteafkcinema.fabric;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.client.ClientSetup;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;

public class AbsoluteAfkCinemaFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        AbsoluteAfkCinema.initClient(FabricLoader.getInstance().getConfigDir());
        // Registering with Fabric adds each key to the game's controls list.
        KeyMappingHelper.registerKeyMapping(ClientSetup.TOGGLE_KEY);
        KeyMappingHelper.registerKeyMapping(ClientSetup.SETTINGS_KEY);
        KeyMappingHelper.registerKeyMapping(ClientSetup.NEXT_TRACK_KEY);
    }
}
