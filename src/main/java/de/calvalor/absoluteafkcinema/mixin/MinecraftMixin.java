/*
 * Calls ClientHooks.onClientTick with the client at the tail of each client tick, so the cinema
 * sees the state the game's own tick work has just produced.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into Minecraft so the cinema ticks once per client tick.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void absoluteafkcinema$tick(CallbackInfo callbackInfo) {
        ClientHooks.onClientTick((Minecraft) (Object) this);
    }
}
