/*
 * Chooses the next camera subject by gathering weighted candidates from nearby living entities,
 * sampled notable blocks and at most one distant vista, then adding the player itself and drawing
 * one in proportion to weight. Each collector starts from a config weight and multiplies in
 * factors for distance, line of sight and recent use, so recently filmed keys become less likely
 * rather than being excluded. Config values are read during each pick, so changed settings apply
 * to the next draw. The given RandomSource drives the block sampling, the vista direction and the
 * final draw.
 */
package de.calvalor.absoluteafkcinema.client.target;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.CamMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Builds a weighted pool of things worth looking at and draws one based on the
 * current config. Block samples stay within the configured search radius around
 * the player.
 */
public final class TargetFinder {
    /**
     * Weights are relative; only their share of the pool total matters in the draw.
     */
    private record Candidate(CinemaTarget target, double weight) {
    }

    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    /**
     * @param recentKeys target keys used recently, down-weighted
     */
    public CinemaTarget pick(Level level, Player player, RandomSource rng, Collection<Object> recentKeys) {
        // Collectors append in a fixed order: entities, up to six blocks, then the vista.
        List<Candidate> candidates = new ArrayList<>();
        int radius = cfg.searchRadius.get();
        Vec3 eye = player.getEyePosition();

        collectEntities(level, player, eye, radius, recentKeys, candidates);
        collectBlocks(level, player, eye, radius, rng, recentKeys, candidates);
        collectVista(level, player, eye, rng, recentKeys, candidates);

        // The player itself is a candidate too; it gets a boost when nothing else
        // was found.
        double self = cfg.weightSelf.get();
        if (self > 0) {
            // Example: with weightSelf 1.0 the player gets 2.5 in an empty pool, or 0.75 in a
            // non-empty pool when recently filmed.
            double w = candidates.isEmpty() ? self * 2.5 : self;
            if (recentKeys.contains(player.getUUID())) {
                w *= 0.3;
            }
            candidates.add(new Candidate(new EntityTarget(player), w));
        }

        // Reached only when weightSelf is not positive and nothing else was found; the player is
        // returned anyway, so pick never yields null.
        if (candidates.isEmpty()) {
            return new EntityTarget(player);
        }

        double total = 0;
        for (Candidate c : candidates) {
            total += c.weight;
        }
        // Roulette draw over r in [0, total): with weights 1 and 3 and r = 2.5, r becomes 1.5
        // after the first and -1.5 after the second, which is picked.
        double r = rng.nextDouble() * total;
        for (Candidate c : candidates) {
            r -= c.weight;
            if (r <= 0) {
                return c.target;
            }
        }
        // Covers rounding that leaves r slightly above zero after the last subtraction.
        return candidates.get(candidates.size() - 1).target;
    }

    private void collectEntities(Level level, Player player, Vec3 eye, int radius,
                                 Collection<Object> recent, List<Candidate> out) {
        // The vertical reach is 0.6 of the radius, e.g. 19.2 blocks above and below the player's
        // box for radius 32; the player itself is excluded by passing it as the entity to skip.
        AABB box = player.getBoundingBox().inflate(radius, radius * 0.6, radius);
        List<Entity> entities = level.getEntities(player, box,
            e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator());
        // Entries are compared against full registry ids in namespace:path form.
        Set<String> blacklist = new HashSet<>(cfg.entityBlacklist.get());

        for (Entity e : entities) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            // Because && binds tighter than ||, invisible players stay eligible while other
            // invisible entities are skipped.
            if (blacklist.contains(id) || e.isInvisible() && !(e instanceof Player)) {
                continue;
            }
            double base = baseWeight(e);
            // A non-positive category weight removes that category entirely.
            if (base <= 0) {
                continue;
            }
            if (e instanceof Animal) {
                // Herds: boost animals with others of their kind nearby.
                base *= 1.0 + Math.min(4, herdSize(entities, e)) * 0.25;
            }
            if (e.hasCustomName()) {
                base *= 1.6;
            }
            if (e instanceof LivingEntity living && living.isBaby()) {
                base *= 1.4;
            }
            // Both riders and entities being ridden get the boost.
            if (e.getVehicle() != null || e.isVehicle()) {
                base *= 1.3;
            }

            double dist = e.distanceTo(player);
            // Avoid useless close-ups and boring far-away specks.
            base *= distanceFactor(dist, radius);

            EntityTarget target = new EntityTarget(e);
            // Entities out of sight are kept at a fifth of their weight rather than dropped,
            // unlike blocks.
            if (!canSee(level, player, eye, target.focus(1.0F))) {
                base *= 0.2;
            }
            if (recent.contains(target.key())) {
                base *= 0.25;
            }
            out.add(new Candidate(target, base));
        }
    }

    /**
     * Checks run in order and the first match wins, so a type matching several categories takes
     * the earliest.
     */
    private double baseWeight(Entity e) {
        if (e instanceof Player) {
            return cfg.weightPlayers.get();
        }
        if (e instanceof Npc) {
            return cfg.weightVillagers.get();
        }
        if (e instanceof Enemy) {
            return cfg.weightMonsters.get();
        }
        if (e instanceof Animal || e instanceof WaterAnimal) {
            return cfg.weightAnimals.get();
        }
        return cfg.weightOtherMobs.get();
    }

    /**
     * Counts other entities of exactly the same type within 7 blocks (49 squared), scanning the
     * whole list once per animal.
     */
    private static int herdSize(List<Entity> all, Entity e) {
        int n = 0;
        for (Entity other : all) {
            if (other != e && other.getType() == e.getType() && other.distanceToSqr(e) < 7 * 7) {
                n++;
            }
        }
        return n;
    }

    /** Penalizes targets that would make the camera either eat their hitbox or film a dot. */
    private static double distanceFactor(double dist, int radius) {
        // Example for radius 48: distance 36 gives t = 12 / 24 = 0.5 and factor 0.65; the factor
        // never drops below 0.3, and a radius of 25 or less divides by 1.
        if (dist < 2.5) {
            return 0.6;
        }
        if (dist <= 24) {
            return 1.0;
        }
        double t = (dist - 24) / Math.max(1, radius - 24);
        return Math.max(0.3, 1.0 - t * 0.7);
    }

    private void collectBlocks(Level level, Player player, Vec3 eye, int radius, RandomSource rng,
                               Collection<Object> recent, List<Candidate> out) {
        double blockWeight = cfg.weightBlocks.get();
        int samples = cfg.blockSamples.get();
        if (blockWeight <= 0 || samples <= 0) {
            return;
        }
        // Evaluated once per pick, so every sample in this pass shares the same night flag.
        boolean night = isNight(level);
        BlockPos origin = player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        Set<BlockPos> seen = new HashSet<>();
        List<Candidate> found = new ArrayList<>();

        for (int i = 0; i < samples; i++) {
            // Samples uniformly within plus or minus radius horizontally and plus or minus 10
            // vertically around the player's block.
            pos.set(origin.getX() + rng.nextInt(radius * 2 + 1) - radius,
                origin.getY() + rng.nextInt(21) - 10,
                origin.getZ() + rng.nextInt(radius * 2 + 1) - radius);
            // Unloaded or out-of-height positions are skipped before the block state is read.
            if (!level.isLoaded(pos) || pos.getY() < level.getMinY() || pos.getY() >= level.getMaxY()) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            double score = blockScore(level, pos, state, night);
            if (score <= 0) {
                continue;
            }
            // The mutable position is reused for every sample, so a copy is needed before storing
            // it in the set or a target.
            BlockPos immutable = pos.immutable();
            // Samples that land on the same position twice add only one candidate.
            if (!seen.add(immutable)) {
                continue;
            }
            Vec3 center = Vec3.atCenterOf(immutable);
            // Unlike entities, blocks without a line of sight are dropped outright.
            if (!canSee(level, player, eye, center)) {
                continue;
            }
            double w = blockWeight * score * distanceFactor(Math.sqrt(immutable.distToCenterSqr(eye)), radius);
            if (recent.contains(immutable)) {
                w *= 0.25;
            }
            found.add(new Candidate(new BlockTarget(immutable, state.getBlock()), w));
        }

        // Only the best few samples become candidates.
        found.sort((a, b) -> Double.compare(b.weight(), a.weight()));
        // At most six block candidates reach the pool, fewer when less was found.
        int keep = Math.min(6, found.size());
        for (int i = 0; i < keep; i++) {
            out.add(found.get(i));
        }
    }

    /**
     * Tests run in order and the first match wins; a score of 0 marks the block as uninteresting.
     */
    private static double blockScore(Level level, BlockPos pos, BlockState state, boolean night) {
        if (state.is(Blocks.LAVA)) {
            // Only lava with air directly above it counts.
            return level.getBlockState(pos.above()).isAir() ? 1.2 : 0.0;
        }
        if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
            return 1.2;
        }
        if (state.is(BlockTags.CAMPFIRES)) {
            // Unlit campfires still count, but weakly.
            return CampfireBlock.isLitCampfire(state) ? 1.5 : 0.3;
        }
        if (state.is(Blocks.BEACON) || state.is(Blocks.CONDUIT) || state.is(Blocks.END_PORTAL_FRAME)
            || state.is(Blocks.NETHER_PORTAL) || state.is(Blocks.END_GATEWAY) || state.is(Blocks.RESPAWN_ANCHOR)
            || state.is(Blocks.ENCHANTING_TABLE) || state.is(Blocks.DRAGON_EGG)) {
            return 1.6;
        }
        if (state.is(Blocks.BELL) || state.is(Blocks.LECTERN) || state.is(Blocks.BREWING_STAND)
            || state.is(Blocks.JUKEBOX) || state.is(Blocks.SPAWNER) || state.is(Blocks.LODESTONE)) {
            return 1.0;
        }
        if (state.is(Blocks.SCULK_SHRIEKER) || state.is(Blocks.SCULK_CATALYST)) {
            return 1.1;
        }
        if (state.is(BlockTags.FLOWERS) || state.is(Blocks.FLOWERING_AZALEA) || state.is(Blocks.FLOWERING_AZALEA_LEAVES)
            || state.is(Blocks.CHERRY_LEAVES)) {
            return 0.5;
        }
        if (state.is(BlockTags.BANNERS)) {
            return 0.6;
        }

        int light = state.getLightEmission();
        // At night every bright light source qualifies.
        if (night && light >= 10) {
            return 1.0;
        }
        BlockEntity be = level.getBlockEntity(pos);
        // Fallback for other blocks that carry a block entity.
        if (be != null && !(be instanceof Container) && !(be instanceof SignBlockEntity)) {
            // Block entities other than containers and signs qualify.
            return 0.7;
        }
        return 0.0;
    }

    private static boolean isNight(Level level) {
        // Example: a clock of 37500 maps to 13500, which is night; the range 13000 to 23000 is
        // inclusive.
        long t = level.getOverworldClockTime() % 24000L;
        return t >= 13000L && t <= 23000L;
    }

    /**
     * Ray-casts in a ring around the player and targets a distant open direction:
     * a "vista".
     */
    private void collectVista(Level level, Player player, Vec3 eye, RandomSource rng,
                              Collection<Object> recent, List<Candidate> out) {
        double vistaWeight = cfg.weightVista.get();
        if (vistaWeight <= 0) {
            return;
        }
        // Render distance in chunks times 12, clamped to 32..96; e.g. 12 chunks gives 144, capped
        // to 96, and 2 chunks gives 24, raised to 32.
        double maxReach = Math.min(96.0, Math.max(32.0, Minecraft.getInstance().options.renderDistance().get() * 16 * 0.75));
        Vec3[] dirs = new Vec3[16];
        double[] dists = new double[16];
        double bestDist = 0;
        for (int i = 0; i < dirs.length; i++) {
            // Sixteen rays 22.5 degrees apart cover the full circle; CamMath.direction also gets a
            // fixed 4-degree angle.
            double angle = i * (Math.PI * 2 / dirs.length);
            dirs[i] = CamMath.direction(angle, Math.toRadians(4));
            Vec3 end = eye.add(dirs[i].scale(maxReach));
            HitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            // A ray that hits nothing counts as fully open at maxReach.
            dists[i] = hit.getType() == HitResult.Type.MISS ? maxReach : hit.getLocation().distanceTo(eye);
            bestDist = Math.max(bestDist, dists[i]);
        }
        // Some direction must be open for at least 40 blocks, so a reach clamped to 32 can never
        // offer a vista.
        if (bestDist < 40) {
            return; // Inside a trench or cave - no vista to offer.
        }
        // Random pick among the open directions, so the camera does not always look
        // toward the +X axis.
        List<Vec3> open = new ArrayList<>();
        for (int i = 0; i < dirs.length; i++) {
            // Keeps directions within 90% of the best; the best one always qualifies, so open is
            // never empty and nextInt gets a positive bound.
            if (dists[i] >= bestDist * 0.9) {
                open.add(dirs[i]);
            }
        }
        Vec3 dir = open.get(rng.nextInt(open.size()));
        VistaTarget target = new VistaTarget(player, dir, bestDist);
        // Example: bestDist 60 gives 0.75 times the weight, and anything from 96 up is capped at
        // 1.2.
        double w = vistaWeight * Math.min(1.2, bestDist / 80.0);
        if (recent.contains(target.key())) {
            // Vistas share one key, so any recent vista cuts every new one to a tenth.
            w *= 0.1;
        }
        out.add(new Candidate(target, w));
    }

    /** Line-of-sight test that ignores fluids. */
    static boolean canSee(Level level, Entity viewer, Vec3 from, Vec3 point) {
        // The ray runs from the eye to the point and ignores fluids.
        HitResult hit = level.clip(new ClipContext(from, point, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
        // A hit within about 1.05 blocks of the point still counts as visible, so a ray stopping
        // on the target block's own face passes.
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(point) < 1.1;
    }

    /**
     * Checks the level first so args are only handed to the logger when debug output is enabled.
     */
    public static void debug(String msg, Object... args) {
        if (AbsoluteAfkCinema.LOGGER.isDebugEnabled()) {
            AbsoluteAfkCinema.LOGGER.debug(msg, args);
        }
    }
}
