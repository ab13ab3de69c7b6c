// Stand-in for Minecraft's Options (stubs/): camera type, render distance, fov and the key list.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * keyMappings is a list here; in Minecraft it is an array.
 */
public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, 69,
            KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory")));
    /** Every registered key; only these are clicked by key presses. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyInventory));
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(8);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> fov() { return fov; }
}
