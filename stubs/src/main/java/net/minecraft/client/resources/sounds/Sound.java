// Stand-in for Minecraft's Sound (stubs/): one file of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.ConstantFloat;

public class Sound {
    public enum Type { FILE, SOUND_EVENT }

    private final Identifier location;
    private final int weight;

    public Sound(Identifier location, ConstantFloat volume, ConstantFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        // Only location and weight are kept here, while Minecraft's Sound also keeps volume,
        // pitch, type, stream and preload.
        this.location = location;
        this.weight = weight;
    }

    public Identifier getLocation() { return location; }
    public int getWeight() { return weight; }

    /** Where the file lies among the assets: sounds/<path>.ogg. */
    public Identifier getPath() {
        return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }
}
