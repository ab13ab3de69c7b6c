// Stand-in for Minecraft's Util (stubs/): the game clock, advanced 50 ms per tick by the loop.
package net.minecraft.util;

public final class Util {
    private static long millis = 100_000L;

    private Util() {}

    /**
     * Moves only with advance here; the game's reads the system clock.
     */
    public static long getMillis() { return millis; }

    /** Moves the game clock on; called by the game loop only. */
    public static void advance(long ms) { millis += ms; }
}
