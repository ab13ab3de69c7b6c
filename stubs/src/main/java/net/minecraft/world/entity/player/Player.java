// Stand-in for Minecraft's Player (stubs/): the open container menu and the game mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean spectator;

    public Player(Level level, Vec3 position) {
        super(EntityType.PLAYER, level, position, false);
    }

    @Override
    public boolean isSpectator() { return spectator; }

    /**
     * Minecraft has no such setter; spectator comes from the game mode.
     */
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
}
