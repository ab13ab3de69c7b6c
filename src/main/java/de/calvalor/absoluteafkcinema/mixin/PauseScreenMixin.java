/*
 * Adds, at the tail of the pause screen's init, a button that opens the settings screen with the
 * pause screen as its parent, so closing settings returns to the game menu. The option is read on
 * each init, so a change shows the next time the menu is built.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into the game menu for the "AFK Cinema" button, shown when pauseMenuButton is on.
 */
@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    /**
     * Needed only so the class compiles against Screen's constructor.
     */
    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void absoluteafkcinema$addButton(CallbackInfo callbackInfo) {
        if (AbsoluteAfkCinemaConfig.INSTANCE.pauseMenuButton.get()) {
            // A 204 by 20 button centred horizontally: on a 480-wide screen its left edge is 240 -
            // 102 = 138, and it sits 32 pixels below a quarter of the height.
            addRenderableWidget(Button.builder(Component.translatable("absoluteafkcinema.pause.button"),
                            b -> minecraft.gui.setScreen(new AfkCinemaSettingsScreen((Screen) (Object) this)))
                    .bounds(width / 2 - 102, height / 4 + 32, 204, 20)
                    .build());
        }
    }
}
