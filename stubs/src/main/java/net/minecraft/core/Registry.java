// Stand-in for Minecraft's Registry (stubs/): named entries in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<T, Identifier> keys = new LinkedHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // Duplicates overwrite silently here; Minecraft's registry throws on them.
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }

    @Override
    public Iterator<T> iterator() { return keys.keySet().iterator(); }
}
