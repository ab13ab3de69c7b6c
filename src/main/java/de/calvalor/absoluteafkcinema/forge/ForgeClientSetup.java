package de.calvalor.absoluteafkcinema.forge;

import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/** Client-only Forge wiring, kept apart so a dedicated server never loads it. */
public final class ForgeClientSetup {
    private ForgeClientSetup() {
    }

    /** The Config button of Forge's Mods list opens the settings screen. */
    public static void registerConfigScreen() {
        // The factory builds a new settings screen on every press, with the Mods list as its
        // parent, so closing it goes back there.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new AfkCinemaSettingsScreen(parent)));
    }
}
