// Stand-in for Minecraft's Blocks (stubs/): the blocks the mod names and the ones the world is built of.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

/**
 * Only these blocks exist here, each with one solidity and one light level.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", false, 0);
    public static final Block STONE = new Block("stone", true, 0);
    public static final Block DIRT = new Block("dirt", true, 0);
    public static final Block GRASS_BLOCK = new Block("grass_block", true, 0);
    public static final Block BEDROCK = new Block("bedrock", true, 0);
    public static final Block NETHERRACK = new Block("netherrack", true, 0);
    public static final Block END_STONE = new Block("end_stone", true, 0);
    public static final Block SCULK = new Block("sculk", true, 0);
    public static final Block OAK_LOG = new Block("oak_log", true, 0);
    public static final Block WATER = new Block("water", false, 0, Fluids.WATER);
    public static final Block LAVA = new Block("lava", false, 15, Fluids.LAVA);
    public static final Block FIRE = new Block("fire", false, 15);
    public static final Block SOUL_FIRE = new Block("soul_fire", false, 10);
    /**
     * Gives light 15 in its only state, which is lit, while Minecraft's unlit campfires give none.
     */
    public static final Block CAMPFIRE = new CampfireBlock("campfire");
    /**
     * Gives 15 through CampfireBlock, where Minecraft's lit soul campfire gives 10.
     */
    public static final Block SOUL_CAMPFIRE = new CampfireBlock("soul_campfire");
    public static final Block POPPY = new Block("poppy", false, 0);
    public static final Block DANDELION = new Block("dandelion", false, 0);
    public static final Block WHITE_BANNER = new Block("white_banner", false, 0);
    public static final Block BEACON = new Block("beacon", true, 15);
    public static final Block CONDUIT = new Block("conduit", false, 15);
    public static final Block END_PORTAL_FRAME = new Block("end_portal_frame", true, 1);
    public static final Block NETHER_PORTAL = new Block("nether_portal", false, 11);
    public static final Block END_GATEWAY = new Block("end_gateway", false, 15);
    /**
     * Always gives light 0 here, while in Minecraft its light rises with its charges.
     */
    public static final Block RESPAWN_ANCHOR = new Block("respawn_anchor", true, 0);
    public static final Block ENCHANTING_TABLE = new Block("enchanting_table", true, 7);
    public static final Block DRAGON_EGG = new Block("dragon_egg", true, 1);
    public static final Block BELL = new Block("bell", true, 0);
    public static final Block LECTERN = new Block("lectern", true, 0);
    public static final Block BREWING_STAND = new Block("brewing_stand", true, 1);
    public static final Block JUKEBOX = new Block("jukebox", true, 0);
    public static final Block SPAWNER = new Block("spawner", true, 0);
    public static final Block LODESTONE = new Block("lodestone", true, 0);
    public static final Block SCULK_SHRIEKER = new Block("sculk_shrieker", true, 0);
    public static final Block SCULK_CATALYST = new Block("sculk_catalyst", true, 6);
    public static final Block FLOWERING_AZALEA = new Block("flowering_azalea", true, 0);
    public static final Block FLOWERING_AZALEA_LEAVES = new Block("flowering_azalea_leaves", true, 0);
    public static final Block CHERRY_LEAVES = new Block("cherry_leaves", true, 0);

    private Blocks() {}
}
