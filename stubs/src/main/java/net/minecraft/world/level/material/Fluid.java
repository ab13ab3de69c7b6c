// Stand-in for Minecraft's Fluid (stubs/).
package net.minecraft.world.level.material;

public final class Fluid {
    final String name;

    Fluid(String name) {
        this.name = name;
    }
}
