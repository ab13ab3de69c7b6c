// Stand-in for Minecraft's Language (stubs/): en_us.json of every namespace on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.Assets;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        for (String ns : Assets.namespaces()) {
            try (InputStream in = Assets.open(ns, "lang/en_us.json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> TEXTS.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Broken language file in " + ns, e);
            }
        }
    }

    private Language() {}

    /** The text for a key, or the key itself when no file has it. */
    public static String get(String key) { return TEXTS.getOrDefault(key, key); }
}
