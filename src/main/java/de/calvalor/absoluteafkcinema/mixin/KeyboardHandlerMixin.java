/*
 * Hands each keyPress, with its action, to ClientHooks.onKey at the head of the method, before the
 * game acts on it. The callback is never cancelled, so the game still handles every key
 * afterwards.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into KeyboardHandler so every key event is seen before the game handles it.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void absoluteafkcinema$onKey(long window, int action, KeyEvent event, CallbackInfo callbackInfo) {
        ClientHooks.onKey(event, action);
    }
}
