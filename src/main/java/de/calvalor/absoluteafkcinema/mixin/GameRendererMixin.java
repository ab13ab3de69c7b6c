/*
 * Scales the field of view the game computes by ClientHooks.fovScale, replacing getFov's return
 * value, so a scale of 1 leaves it unchanged and, for example, 70 degrees at a scale of 0.8
 * becomes 56.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.Camera;
import net.minecraft.client.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into GameRenderer so the shots can zoom: the game's field of view times the shot's scale.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void absoluteafkcinema$scaleFov(Camera camera, float partialTick, boolean useFovSetting,
                                            CallbackInfoReturnable<Float> callbackInfo) {
        // The product is taken in double and cast back to float.
        callbackInfo.setReturnValue((float) (callbackInfo.getReturnValue() * ClientHooks.fovScale()));
    }
}
