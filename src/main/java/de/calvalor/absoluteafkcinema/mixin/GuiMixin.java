package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.CinemaHud;
import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into Gui so chat can be hidden per frame and the letterbox drawn over the game view.
 */
@Mixin(Gui.class)
public abstract class GuiMixin {
    @Inject(method = "extractChat", at = @At("HEAD"), cancellable = true)
    private void absoluteafkcinema$hideChat(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker, CallbackInfo callbackInfo) {
        if (ClientHooks.hideChat()) {
            // Cancelling at HEAD skips the whole chat draw for this frame; nothing else in the
            // method runs, so chat reappears as soon as the hook returns false.
            callbackInfo.cancel();
        }
    }

    // RETURN covers the early return taken while the HUD is hidden, so the letterbox still shows.
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void absoluteafkcinema$drawHud(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker, CallbackInfo callbackInfo) {
        CinemaHud.render(guiGraphics, guiGraphics.guiWidth(), guiGraphics.guiHeight());
    }
}
