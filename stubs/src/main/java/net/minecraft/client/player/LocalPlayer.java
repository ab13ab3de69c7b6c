// Stand-in for Minecraft's LocalPlayer (stubs/): the player at this client; chat goes to the Gui.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, Vec3 position) {
        super(level, position);
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addChat(message);
    }
}
