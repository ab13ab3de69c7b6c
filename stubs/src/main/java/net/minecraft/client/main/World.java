// Part of the stand-in launcher (stubs/): builds the small world the game runs in.
package net.minecraft.client.main;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

final class World {
    private World() {}

    /** The level of a dimension, with its blocks and creatures; the player is put at its spawn. */
    static Level build(ResourceKey<Level> dimension, LocalPlayer player) {
        Level level = new Level(dimension);
        Vec3 spawn;
        if (dimension == Level.NETHER) {
            box(level, -Level.RADIUS, 20, -Level.RADIUS, Level.RADIUS - 1, 33, Level.RADIUS - 1, Blocks.NETHERRACK);
            box(level, -Level.RADIUS, 90, -Level.RADIUS, Level.RADIUS - 1, 127, Level.RADIUS - 1, Blocks.NETHERRACK);
            box(level, 6, 33, 6, 14, 33, 14, Blocks.LAVA);
            level.setBlock(-4, 34, 3, Blocks.SOUL_FIRE);
            spawn = new Vec3(0.5, 34, 0.5);
        } else if (dimension == Level.END) {
            for (int x = -20; x <= 20; x++) {
                for (int z = -20; z <= 20; z++) {
                    if (x * x + z * z <= 400) box(level, x, 50, z, x, 59, z, Blocks.END_STONE);
                }
            }
            level.setBlock(3, 60, 3, Blocks.DRAGON_EGG);
            spawn = new Vec3(0.5, 60, 0.5);
        } else {
            int r = Level.RADIUS - 1;
            box(level, -Level.RADIUS, Level.MIN_Y, -Level.RADIUS, r, Level.MIN_Y, r, Blocks.BEDROCK);
            box(level, -Level.RADIUS, Level.MIN_Y + 1, -Level.RADIUS, r, 59, r, Blocks.STONE);
            box(level, -Level.RADIUS, 60, -Level.RADIUS, r, 62, r, Blocks.DIRT);
            box(level, -Level.RADIUS, 63, -Level.RADIUS, r, 63, r, Blocks.GRASS_BLOCK);
            // A cave under the hill, a deep dark hall far below, a pond and a lava pool.
            box(level, 20, 40, 20, 36, 50, 36, Blocks.AIR);
            box(level, -36, -40, -36, -20, -34, -20, Blocks.AIR);
            box(level, -36, -41, -36, -20, -41, -20, Blocks.SCULK);
            level.setBlock(-28, -40, -28, Blocks.SCULK_SHRIEKER);
            box(level, 8, 61, -16, 16, 63, -8, Blocks.WATER);
            box(level, -20, 62, 10, -14, 63, 16, Blocks.LAVA);
            box(level, 10, 64, 10, 10, 68, 10, Blocks.OAK_LOG);
            level.setBlock(4, 64, 6, Blocks.CAMPFIRE);
            for (int i = -4; i <= 4; i += 2) {
                level.setBlock(i, 64, -3, Blocks.POPPY);
                level.setBlock(-3, 64, i, Blocks.DANDELION);
            }
            level.addEntity(new Animal(EntityType.COW, level, new Vec3(6.5, 64, -4.5), false, 3));
            level.addEntity(new Animal(EntityType.COW, level, new Vec3(7.5, 64, -6.5), false, 0));
            level.addEntity(new Animal(EntityType.COW, level, new Vec3(5.5, 64, -7.5), true, 0));
            Animal sheep = new Animal(EntityType.SHEEP, level, new Vec3(-6.5, 64, 4.5), false, 0);
            sheep.setCustomName(Component.literal("Dolly"));
            level.addEntity(sheep);
            level.addEntity(new Villager(level, new Vec3(3.5, 64, 9.5)));
            level.addEntity(new Monster(EntityType.ZOMBIE, level, new Vec3(-8.5, 64, -8.5)));
            level.addEntity(new Bat(level, new Vec3(0.5, 70, 5.5)));
            spawn = new Vec3(0.5, 64, 0.5);
        }
        player.teleport(level, spawn);
        level.addEntity(player);
        return level;
    }

    private static void box(Level level, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) level.setBlock(x, y, z, block);
            }
        }
    }
}
