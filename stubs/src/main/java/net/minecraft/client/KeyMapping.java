// Stand-in for Minecraft's KeyMapping (stubs/): a named key that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private final int key;
    private int clickCount;

    /**
     * The name, input type and category are ignored here, while Minecraft's KeyMapping keeps them
     * and registers the mapping by name.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
    }

    public boolean matches(KeyEvent event) { return event.key() == key; }

    /** A press of this key, counted until consumed. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        // Only A to Z show as letters here and other keys read "Key N", unlike Minecraft, which
        // shows the key's translated display name.
        return Component.literal(key >= 'A' && key <= 'Z' ? String.valueOf((char) key) : "Key " + key);
    }
}
