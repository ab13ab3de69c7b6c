/*
 * Reports mouse clicks and scrolling to ClientHooks.onMouseInput at the head of each handler.
 * Neither the button, action nor scroll amounts are passed on, so any click or scroll counts the
 * same, and since nothing is cancelled the game still handles the event.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into MouseHandler so clicks and scrolling count as input; movement is polled by IdleTracker.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    @Inject(method = "onButton", at = @At("HEAD"))
    private void absoluteafkcinema$onButton(long window, int button, int action, int modifiers, CallbackInfo callbackInfo) {
        ClientHooks.onMouseInput();
    }

    @Inject(method = "onScroll", at = @At("HEAD"))
    private void absoluteafkcinema$onScroll(long window, double horizontal, double vertical, CallbackInfo callbackInfo) {
        ClientHooks.onMouseInput();
    }
}
