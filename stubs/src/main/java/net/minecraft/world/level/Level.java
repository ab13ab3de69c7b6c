// Stand-in for Minecraft's Level (stubs/): a bounded world of real blocks and entities. Rays walk
// the blocks, and sky, light, heightmap, biome and sun angle are computed from them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements EnvironmentAttributeReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.of("overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.of("the_nether");
    public static final ResourceKey<Level> END = ResourceKey.of("the_end");

    /** Loaded area: x and z in [-RADIUS, RADIUS), y in [MIN_Y, MIN_Y + HEIGHT). */
    public static final int RADIUS = 96;
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 256;

    private final ResourceKey<Level> dimension;
    private final DimensionType type;
    private final List<Block> palette = new ArrayList<>(List.of(Blocks.AIR));
    private final byte[] blocks = new byte[2 * RADIUS * 2 * RADIUS * HEIGHT];
    private final List<Entity> entities = new ArrayList<>();
    private long dayTime = 1000;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.type = new DimensionType(dimension == OVERWORLD, dimension == NETHER);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return type; }
    public int getMinY() { return MIN_Y; }
    public int getMaxY() { return MIN_Y + HEIGHT - 1; }
    public long getOverworldClockTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    public boolean isLoaded(BlockPos pos) {
        return pos.getX() >= -RADIUS && pos.getX() < RADIUS && pos.getZ() >= -RADIUS && pos.getZ() < RADIUS;
    }

    private int index(int x, int y, int z) {
        if (x < -RADIUS || x >= RADIUS || z < -RADIUS || z >= RADIUS || y < MIN_Y || y > getMaxY()) return -1;
        return ((y - MIN_Y) * 2 * RADIUS + (z + RADIUS)) * 2 * RADIUS + (x + RADIUS);
    }

    private Block blockAt(int x, int y, int z) {
        int i = index(x, y, z);
        return i < 0 ? Blocks.AIR : palette.get(blocks[i] & 0xFF);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blockAt(pos.getX(), pos.getY(), pos.getZ()).defaultBlockState();
    }

    public void setBlock(int x, int y, int z, Block block) {
        int i = index(x, y, z);
        if (i < 0) return;
        int id = palette.indexOf(block);
        if (id < 0) {
            palette.add(block);
            id = palette.size() - 1;
        }
        blocks[i] = (byte) id;
    }

    public FluidState getFluidState(BlockPos pos) {
        return new FluidState(getBlockState(pos).getBlock().fluid());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // Always null in this stub, so no spot has a block entity; Minecraft returns the entity of
        // chests, signs and the like.
        return null;
    }

    /** Nothing above the spot stops light, so the sky is in view (skyless dimensions never see it). */
    public boolean canSeeSky(BlockPos pos) {
        if (!type.hasSkyLight()) return false;
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            if (blockAt(pos.getX(), y, pos.getZ()).isSolid()) return false;
        }
        return true;
    }

    /** Sky light: full under open sky, two less per block to the nearest column that sees it. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return blockAt(pos.getX(), pos.getY(), pos.getZ()).lightEmission();
        if (!type.hasSkyLight()) return 0;
        int best = 0;
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                // Falls two per block of Manhattan distance and looks no further than seven blocks
                // each way; Minecraft's sky light drops one per block as it spreads.
                int light = 15 - 2 * (Math.abs(dx) + Math.abs(dz));
                if (light > best && canSeeSky(pos.offset(dx, 0, dz))) best = light;
            }
        }
        return best;
    }

    /** One above the highest block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // This stub ignores the heightmap type and counts any non-air block, while Minecraft's
        // types differ, MOTION_BLOCKING for one passing over blocks that neither block motion nor
        // hold fluid.
        for (int y = getMaxY(); y >= MIN_Y; y--) {
            if (blockAt(x, y, z) != Blocks.AIR) return y + 1;
        }
        return MIN_Y;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        if (dimension == NETHER) return new Holder<>(Biomes.NETHER_WASTES);
        if (dimension == END) return new Holder<>(Biomes.THE_END);
        // Chosen only by dimension and height, unlike Minecraft's generated biome map.
        return new Holder<>(pos.getY() < 0 ? Biomes.DEEP_DARK : Biomes.PLAINS);
    }

    public EnvironmentAttributeReader environmentAttributes() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, Vec3 pos) {
        if (attribute == EnvironmentAttributes.SUN_ANGLE) {
            // Noon (6000) puts the sun overhead, sunrise (0) at the eastern horizon.
            double turn = ((dayTime % 24000L) - 6000L) / 24000.0;
            return (T) Float.valueOf((float) (turn - Math.floor(turn)));
        }
        return null;
    }

    /** Walks the ray block by block and stops at the first one it cannot pass. */
    public HitResult clip(ClipContext ctx) {
        Vec3 from = ctx.from();
        Vec3 delta = ctx.to().subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(delta.x), sy = (int) Math.signum(delta.y), sz = (int) Math.signum(delta.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        double t = 0;
        while (t <= 1) {
            // Whole-block solidity stops the ray whatever the Block mode, and SOURCE_ONLY acts as
            // ANY; Minecraft traces each block's shape for the mode and stops at flowing fluid
            // only under ANY.
            if (stops(blockAt(x, y, z), ctx.fluid())) {
                return new HitResult(HitResult.Type.BLOCK, from.add(delta.scale(t)));
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += tdx;
                x += sx;
            } else if (ty <= tz) {
                t = ty;
                ty += tdy;
                y += sy;
            } else {
                t = tz;
                tz += tdz;
                z += sz;
            }
        }
        return new HitResult(HitResult.Type.MISS, ctx.to());
    }

    private static boolean stops(Block block, ClipContext.Fluid fluid) {
        return block.isSolid() || (fluid != ClipContext.Fluid.NONE && block.defaultBlockState().getBlock().fluid() != net.minecraft.world.level.material.Fluids.EMPTY);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public void tick() {
        dayTime++;
        for (Entity e : List.copyOf(entities)) {
            e.tick();
        }
    }
}
