// Stand-in for Minecraft's KeyEvent (stubs/): one key event from the window.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
