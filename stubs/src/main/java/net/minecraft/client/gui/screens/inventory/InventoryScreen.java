// Stand-in for Minecraft's InventoryScreen (stubs/).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Shows no player model or recipe book, unlike Minecraft.
 */
public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.translatable("container.crafting"));
    }
}
