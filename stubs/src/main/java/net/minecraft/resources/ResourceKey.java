// Stand-in for Minecraft's ResourceKey (stubs/): a typed registry name.
package net.minecraft.resources;

/**
 * No registry part here, unlike the game's keys.
 */
public record ResourceKey<T>(Identifier location) {
    public static <T> ResourceKey<T> of(String name) {
        return new ResourceKey<>(Identifier.tryParse(name));
    }
}
