package de.calvalor.absoluteafkcinema.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the Gui's screen directly, so a container screen can be parked and brought back without
 * being closed or initialised again.
 */
@Mixin(Gui.class)
public interface GuiScreenAccessor {
    /**
     * This is a plain field write, so neither the old screen nor the new one gets a close or init
     * call.
     */
    @Accessor("screen")
    void absoluteafkcinema$setScreen(Screen screen);
}
