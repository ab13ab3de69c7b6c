package de.calvalor.absoluteafkcinema.client.scene;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Where the viewer is and what time of day it is.
 */
public record Scene(Place place, Daylight time) {

    public enum Place {
        SURFACE, CAVE, DEEP_DARK, NETHER, END;

        public boolean hasSky() {
            return this == SURFACE || this == END;
        }

        /** Enough open air overhead. */
        public boolean hasHeadroom() {
            return this == SURFACE || this == END;
        }
    }

    public enum Daylight {
        DAWN, DAY, DUSK, NIGHT, NONE;

        public boolean dark() {
            return this == NIGHT;
        }
    }

    /**
     * Null level or viewer falls back to a daylit surface, so callers always get a scene.
     */
    public static Scene of(Level level, Entity viewer) {
        if (level == null || viewer == null) {
            return new Scene(Place.SURFACE, Daylight.DAY);
        }
        Place place = placeOf(level, viewer.blockPosition());
        // Only the surface gets a time of day.
        return new Scene(place, place == Place.SURFACE ? daylightOf(level) : Daylight.NONE);
    }

    private static final int ROOF_MARGIN = 10;

    private static Place placeOf(Level level, BlockPos pos) {
        // The named dimensions are checked before the dimension type, so they win even if their
        // type would say otherwise.
        if (level.dimension() == Level.NETHER) {
            return Place.NETHER;
        }
        if (level.dimension() == Level.END) {
            return Place.END;
        }
        DimensionType type = level.dimensionType();
        if (type.hasCeiling()) {
            return Place.NETHER; // any other ceilinged world reads as the Nether
        }
        if (!type.hasSkyLight()) {
            return Place.END; // and any skyless one as the End
        }
        // The checks run from cheapest and surest to costliest; the first that finds open air
        // wins.
        if (level.canSeeSky(pos)) {
            return Place.SURFACE;
        }
        // Enough sky light still reaching the spot counts as open.
        if (level.getBrightness(LightLayer.SKY, pos) > 2) {
            return Place.SURFACE;
        }
        // An unloaded chunk is not treated as a cave.
        if (!level.isLoaded(pos)) {
            return Place.SURFACE;
        }
        // Close enough below the highest block of the column still counts as surface.
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        // With the surface at 70 and a margin of 10, standing at y 60 or above is still surface, y
        // 59 is cave.
        if (pos.getY() >= surface - ROOF_MARGIN) {
            return Place.SURFACE;
        }
        return level.getBiome(pos).is(Biomes.DEEP_DARK) ? Place.DEEP_DARK : Place.CAVE;
    }

    private static Daylight daylightOf(Level level) {
        Double theta = Sky.sunAngle(level);
        // No sun angle reads as plain day rather than night.
        if (theta == null) {
            return Daylight.DAY;
        }
        // cos > 0 means the sun sits above the horizon.
        double height = Math.cos(theta);
        // Above 0.25 is day and below -0.12 night; the band between is split by which side of the
        // sky the sun is on.
        if (height > 0.25) {
            return Daylight.DAY;
        }
        if (height < -0.12) {
            return Daylight.NIGHT;
        }
        // A positive sine is read as dusk, anything else in the band as dawn, including a sine of
        // exactly zero.
        return Math.sin(theta) > 0 ? Daylight.DUSK : Daylight.DAWN;
    }

    public String describe() {
        String where = switch (place) {
            case SURFACE -> "surface";
            case CAVE -> "cave";
            case DEEP_DARK -> "deep dark";
            case NETHER -> "the nether";
            case END -> "the end";
        };
        // Places without a time of day show just the place, such as "cave"; the surface shows
        // "surface at dusk".
        return time == Daylight.NONE ? where : where + " at " + time.name().toLowerCase(Locale.ROOT);
    }
}
