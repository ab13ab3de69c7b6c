// Stand-in for Minecraft's OptionInstance (stubs/): one option value.
package net.minecraft.client;

public final class OptionInstance<T> {
    /**
     * This stub has no setter; Minecraft's has set.
     */
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() { return value; }
}
