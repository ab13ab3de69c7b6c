// Stand-in for Minecraft's Component (stubs/): literal or translated text, read through Language.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }
    public static Component empty() { return literal(""); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public Component withStyle(ChatFormatting style) {
        // This stub replaces any earlier formatting, while Minecraft merges each ChatFormatting
        // into the style, so bold then red keeps both.
        this.style = style;
        return this;
    }

    public Component copy() {
        return new Component(literal, key, args).withStyle(style);
    }

    /** The style's colour, or the given one when the text has no style. */
    public int colorOr(int color) { return style == null ? color : style.color; }

    public String getString() {
        if (key == null) return literal;
        String pattern = Language.get(key);
        if (args.length == 0) return pattern;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            return String.format(Locale.ROOT, pattern, shown);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    @Override
    public String toString() { return getString(); }
}
