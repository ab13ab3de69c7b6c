// Stand-in for Minecraft's TagKey (stubs/): a named group of blocks or fluids.
package net.minecraft.tags;

import java.util.Set;

/**
 * Holds members here; the game's tag key is only a name.
 */
public final class TagKey<T> {
    private final Set<T> members;

    private TagKey(Set<T> members) {
        this.members = members;
    }

    @SafeVarargs
    public static <T> TagKey<T> of(T... members) { return new TagKey<>(Set.of(members)); }

    public boolean contains(Object value) { return members.contains(value); }
}
