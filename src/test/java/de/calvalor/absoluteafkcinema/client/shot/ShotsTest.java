/*
 * Boots a client once into a built test world and checks how scenes are read, which shot kinds the
 * factory builds in each scene, a whole cinema session, and whether the tracking weight takes
 * effect. The at helper sets the time of day and teleports the player before calling Scene.of, so
 * the tests call it before anything that depends on the scene. Shot weights live in the config's
 * shots section. The helpers force one kind by setting its weight to 1.0 and every other weight to
 * 0.0, then reset the section afterward. Times are Minecraft day ticks, where 6000 is noon and
 * 18000 is midnight.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.scene.Scene;
import de.calvalor.absoluteafkcinema.client.target.BlockTarget;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;
import de.calvalor.absoluteafkcinema.client.target.EntityTarget;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: shots picked for the scene, checked against the built world. */
class ShotsTest {
    @TempDir
    static Path run;

    static Minecraft mc;
    final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    @BeforeAll
    static void boot() throws Exception {
        mc = Main.boot("fabric", Dist.CLIENT, run);
    }

    private Scene at(double x, double y, double z, long time) {
        // The time is set before the move and the scene is read after both, so Scene.of sees the
        // new place and hour.
        mc.level.setDayTime(time);
        mc.player.teleport(mc.level, new Vec3(x, y, z));
        return Scene.of(mc.level, mc.player);
    }

    @Test
    void theSceneIsReadFromTheWorldAndTheTimeOfDay() {
        assertEquals(new Scene(Scene.Place.SURFACE, Scene.Daylight.DAY), at(0.5, 64, 0.5, 6000));
        assertEquals(Scene.Daylight.NIGHT, at(0.5, 64, 0.5, 18000).time());
        // 23900 lies just before the day wraps at 24000 and counts as dawn; 12100, just past
        // 12000, counts as dusk.
        assertEquals(Scene.Daylight.DAWN, at(0.5, 64, 0.5, 23900).time());
        assertEquals(Scene.Daylight.DUSK, at(0.5, 64, 0.5, 12100).time());
        assertEquals(new Scene(Scene.Place.CAVE, Scene.Daylight.NONE), at(28.5, 41, 28.5, 6000));
        assertEquals(Scene.Place.DEEP_DARK, at(-28.5, -40, -28.5, 6000).place());
        assertEquals(Scene.Place.SURFACE, at(28.5, 56, 28.5, 6000).place(), "close under the surface is no cave");
        // Switches the dimension of the shared client; the overworld is restored at the end so
        // later tests do not start in the End.
        Main.command("dim nether");
        assertEquals(new Scene(Scene.Place.NETHER, Scene.Daylight.NONE), Scene.of(mc.level, mc.player));
        Main.command("dim end");
        assertEquals(Scene.Place.END, Scene.of(mc.level, mc.player).place());
        Main.command("dim overworld");
    }

    /** Each kind alone: built and validated, refused, or (where the scene rules it out) never drawn. */
    private Set<String> eachKindAlone(CinemaTarget target, Set<String> ruledOut) {
        Set<String> built = new HashSet<>();
        ShotFactory factory = new ShotFactory();
        RandomSource rng = RandomSource.create();
        for (String id : ShotFactory.shotIds()) {
            // Gives the current kind weight 1.0 and all others 0.0; the cast assumes every option
            // in the shots section holds a Double.
            cfg.options("shots").forEach(o -> ((AbsoluteAfkCinemaConfig.Option<Double>) o).set(o.key().equals(id) ? 1.0 : 0.0));
            // Turns a camelCase id into the upper snake kind: goldenHour becomes golden_Hour, then
            // GOLDEN_HOUR.
            String kind = id.replaceAll("([A-Z])", "_$1").toUpperCase(Locale.ROOT);
            // Three draws per kind, because the factory is random.
            for (int i = 0; i < 3; i++) {
                Shot shot = factory.create(target, rng, mc.level, mc.player, "");
                // A null shot counts as a refusal and is allowed.
                if (shot == null) continue;
                String got = ShotFactory.kindOf(shot);
                if (ruledOut.contains(kind)) {
                    // A kind that the scene rules out must fall back to ORBIT.
                    assertEquals("ORBIT", got, kind + " is ruled out here");
                } else {
                    // Otherwise the forced kind, ORBIT or any VISTA variant is accepted.
                    assertTrue(got.equals(kind) || got.equals("ORBIT") || got.startsWith("VISTA"), got + " for " + kind);
                }
                built.add(got);
                // At time 0 the camera must sit more than half a block from the target's focus.
                assertTrue(shot.pose(0, 1f, mc.level, mc.player).pos().distanceTo(target.focus(1f)) > 0.5);
            }
        }
        // Resets the weights so that later draws use the defaults.
        cfg.options("shots").forEach(AbsoluteAfkCinemaConfig.Option::reset);
        return built;
    }

    @Test
    void everyKindFitsItsSceneOrIsRefused() {
        at(0.5, 64, 0.5, 6000);
        Set<String> surface = eachKindAlone(new EntityTarget(mc.player), Set.of("CEILING_DROP", "CRAWL", "STARFIELD", "SUNRISE"));
        assertTrue(surface.size() >= 8, "many kinds fit an open field: " + surface);
        eachKindAlone(new BlockTarget(new BlockPos(4, 64, 6), Blocks.CAMPFIRE), Set.of("CEILING_DROP", "CRAWL", "STARFIELD"));

        at(28.5, 41, 28.5, 6000);
        Set<String> cave = eachKindAlone(new EntityTarget(mc.player), Set.of("STARFIELD", "SUNRISE", "GOLDEN_HOUR", "MOON"));
        // The cave must yield at least one of its own kinds and no SKY shot.
        assertTrue(cave.contains("CEILING_DROP") || cave.contains("CRAWL"), "a cave gets its own moves: " + cave);
        assertTrue(!cave.contains("SKY"), "no sky climb under a roof: " + cave);

        at(0.5, 64, 0.5, 18000);
        Set<String> night = eachKindAlone(new EntityTarget(mc.player), Set.of("CEILING_DROP", "CRAWL", "SUNRISE", "GOLDEN_HOUR"));
        assertTrue(night.contains("STARFIELD") || night.contains("MOON"), "the night sky is used: " + night);
    }

    @Test
    void aSessionFilmsSeveralShotsAndTheCameraStaysOutOfTheGround() {
        at(0.5, 64, 0.5, 6000);
        cfg.minShotSeconds.set(2);
        cfg.maxShotSeconds.set(3);
        Main.command("key A");
        Set<String> names = new HashSet<>();
        int inside = 0;
        // Ticks 600 times, recording each tick's shot name and whether the block at the camera is
        // solid.
        for (int i = 0; i < 600; i++) {
            Main.tick();
            names.add(CinemaController.INSTANCE.shotName());
            Vec3 camera = mc.gameRenderer.getMainCamera().position();
            if (mc.level.getBlockState(BlockPos.containing(camera)).getBlock().isSolid()) inside++;
        }
        assertTrue(CinemaController.INSTANCE.isActive());
        assertTrue(names.size() >= 4, "shots: " + names);
        // Up to 29 of the 600 ticks, which is under five percent, may have the camera inside a
        // block.
        assertTrue(inside < 30, inside + " frames inside blocks");
    }

    private Set<String> kindsFor(CinemaTarget target) {
        ShotFactory factory = new ShotFactory();
        RandomSource rng = RandomSource.create();
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            // Sixty draws from one factory and one generator; refused draws add nothing.
            Shot shot = factory.create(target, rng, mc.level, mc.player, "");
            if (shot != null) kinds.add(ShotFactory.kindOf(shot));
        }
        return kinds;
    }

    @Test
    void aMovingSubjectIsTrackedOnlyWhileTrackingIsWeighted() {
        at(0.5, 64, 0.5, 6000);
        // Runs five ticks first, so entities have had ticks in which to move before isMoving is
        // checked.
        for (int i = 0; i < 5; i++) Main.tick();
        // Searches a 40 by 30 by 40 box around the origin, excluding the player; orElseThrow fails
        // the test if nothing in it is moving.
        EntityTarget walker = mc.level.getEntities(mc.player, new AABB(-20, 50, -20, 20, 80, 20), e -> true).stream()
                .map(EntityTarget::new).filter(EntityTarget::isMoving).findFirst().orElseThrow();
        assertTrue(kindsFor(walker).contains("TRACKING"));
        cfg.options("shots").stream().filter(o -> o.key().equals("tracking"))
                .forEach(o -> ((AbsoluteAfkCinemaConfig.Option<Double>) o).set(0.0));
        Set<String> kinds = kindsFor(walker);
        // The reset comes before the assertion, so a failure does not leave tracking at zero for
        // later tests.
        cfg.options("shots").forEach(AbsoluteAfkCinemaConfig.Option::reset);
        assertTrue(!kinds.contains("TRACKING"), "switched off: " + kinds);
    }
}
