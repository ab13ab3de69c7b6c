// Stand-in for Minecraft's AbstractContainerScreen (stubs/): a screen over a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private final T menu;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only a grey box and the title are drawn here; Minecraft also draws the slots and their
        // items.
        graphics.fill(width / 2 - 88, height / 2 - 83, width / 2 + 88, height / 2 + 83, 0xFFC6C6C6);
        graphics.text(font, title, width / 2 - 80, height / 2 - 78, 0xFF404040, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
