/*
 * Holds the client options as typed Option objects grouped under named sections, all declared in
 * the constructor, whose call order fixes the order written to disk. load resolves the file in the
 * given folder and reads it as lenient JSON so the "//" comment lines are accepted. It copies each
 * known key into its Option, clamping numbers to their range, then writes the whole file back
 * through render. The sections and sectionComments maps are shared by the builders, apply and
 * render, and the stored file path means save does nothing until load has run once.
 */
package de.calvalor.absoluteafkcinema;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import de.calvalor.absoluteafkcinema.client.shot.ShotFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Client-side options, stored as a JSON file ({@code absoluteafkcinema-client.json}
 * in the config folder). Each section and option is preceded by a "//"-comment.
 */
public final class AbsoluteAfkCinemaConfig {

    public enum Transition { CUT, FADE, MIXED }

    /**
     * How the view is given back. FLY swings the camera around the player and comes
     * in from behind; DIVE pulls up into the sky first.
     */
    public enum ReturnStyle { INSTANT, FADE, FLY, DIVE }

    /**
     * Where the soundtrack comes from. SCENE plays the playlist that fits where the player
     * stands - night, cave, nether.
     */
    public enum MusicSource { OWN, BUNDLED, MIXED, PLAYLIST, SCENE }

    /** A single option: section, key, comment, default, (optional) range. */
    public static final class Option<T> {
        final String section;
        final String key;
        final String comment;
        /**
         * Default value; apply picks how to parse a JSON value by this object's runtime type,
         * since T is erased.
         */
        final T def;
        /**
         * min and max are non-null only for integer and decimal options, the only kinds clamp is
         * called on.
         */
        final Number min;
        final Number max;
        /**
         * Starts at the default; set stores whatever it is given, and only apply clamps values
         * read from the file.
         */
        private T value;

        Option(String section, String key, String comment, T def, Number min, Number max) {
            this.section = section;
            this.key = key;
            this.comment = comment;
            this.def = def;
            this.min = min;
            this.max = max;
            this.value = def;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public String section() {
            return section;
        }

        public String key() {
            return key;
        }

        /** The description without its range suffix. */
        public String comment() {
            // integer and decimal append " Range: min ~ max", so "Shortest single shot in seconds.
            // Range: 2 ~ 120" becomes "Shortest single shot in seconds.". The " Allowed: ..." text
            // added for enums has no such cut and stays in.
            int cut = comment.lastIndexOf(" Range: ");
            return cut < 0 ? comment : comment.substring(0, cut);
        }

        public T defaultValue() {
            return def;
        }

        public Number min() {
            return min;
        }

        public Number max() {
            return max;
        }

        public boolean isDefault() {
            // Compared with equals, so a list read from the file counts as default when its
            // elements match, and a Double must match exactly.
            return value.equals(def);
        }

        public void reset() {
            value = def;
        }
    }

    /**
     * Built eagerly when the class is first used, which also calls ShotFactory.shotIds() from the
     * constructor.
     */
    public static final AbsoluteAfkCinemaConfig INSTANCE = new AbsoluteAfkCinemaConfig();

    private static final String FILE_NAME = "absoluteafkcinema-client.json";

    /** sections in insertion order, options too - the file is written in that order */
    private final Map<String, List<Option<?>>> sections = new LinkedHashMap<>();
    private final Map<String, String> sectionComments = new LinkedHashMap<>();

    /**
     * Null until load runs; save returns without writing while it is null.
     */
    private Path file;

    // ---- general ------------------------------------------------------------
    public final Option<Boolean> enabled;
    public final Option<Integer> idleSeconds;
    public final Option<Boolean> showStartMessage;
    public final Option<Boolean> exitOnDamage;
    public final Option<Boolean> onlyWhenWindowFocused;
    public final Option<Boolean> whileInventoryOpen;
    public final Option<Boolean> pauseMenuButton;

    // ---- look ---------------------------------------------------------------
    public final Option<Integer> minShotSeconds;
    public final Option<Integer> maxShotSeconds;
    public final Option<Transition> transition;
    public final Option<ReturnStyle> returnStyle;
    public final Option<Integer> returnMillis;
    public final Option<Boolean> letterbox;
    public final Option<Double> letterboxHeight;
    public final Option<Boolean> hideHud;
    public final Option<Boolean> hideChat;
    public final Option<Boolean> allowRoll;
    public final Option<Boolean> allowZoom;
    public final Option<Double> distanceScale;
    public final Option<Double> zoomBias;

    // ---- music --------------------------------------------------------------
    public final Option<Boolean> music;
    public final Option<Double> musicVolume;
    public final Option<MusicSource> musicSource;
    public final Option<Boolean> musicDiscs;
    public final Option<List<String>> musicPlaylists;
    public final Option<List<String>> musicScenePlaylists;

    // ---- targets ------------------------------------------------------------
    public final Option<Integer> searchRadius;
    public final Option<Double> weightSelf;
    public final Option<Double> weightPlayers;
    public final Option<Double> weightVillagers;
    public final Option<Double> weightAnimals;
    public final Option<Double> weightMonsters;
    public final Option<Double> weightOtherMobs;
    public final Option<Double> weightBlocks;
    public final Option<Double> weightVista;
    public final Option<Integer> blockSamples;
    public final Option<Integer> rememberTargets;
    public final Option<List<String>> entityBlacklist;

    // ---- shots --------------------------------------------------------------
    private final Map<String, Option<Double>> shotWeights = new LinkedHashMap<>();

    private AbsoluteAfkCinemaConfig() {
        // Each section must be declared before options are added to it, because add looks the
        // section's list up by name.
        section("general", "Absolute AFK Cinema - cinematic idle camera");
        enabled = bool("general", "enabled", true,
                "Master switch. When false the camera never starts on its own (the key binding still works).");
        idleSeconds = integer("general", "idleSeconds", 30, 3, 3600,
                "Seconds without mouse or keyboard input before the cinema starts.");
        showStartMessage = bool("general", "showStartMessage", true,
                "Print a short chat line when the cinema starts.");
        exitOnDamage = bool("general", "exitOnDamage", false,
                "Leave the cinema when the player takes damage.");
        onlyWhenWindowFocused = bool("general", "onlyWhenWindowFocused", false,
                "Only start while the game window has focus.");
        whileInventoryOpen = bool("general", "whileInventoryOpen", true,
                "Also start while an inventory, chest, furnace or similar is open. The screen is only"
                        + " hidden, never closed, so it is still there when you come back.");
        pauseMenuButton = bool("general", "pauseMenuButton", true,
                "Show an \"AFK Cinema\" button in the game menu.");

        section("look", "How the shots look");
        minShotSeconds = integer("look", "minShotSeconds", 6, 2, 120,
                "Shortest single shot in seconds.");
        maxShotSeconds = integer("look", "maxShotSeconds", 11, 2, 120,
                "Longest single shot in seconds.");
        transition = enumOption("look", "transition", Transition.MIXED,
                "How shots are joined: CUT, FADE through black, or MIXED (mostly cuts, a fade now and then).");
        returnStyle = enumOption("look", "returnStyle", ReturnStyle.FLY,
                "How the camera hands the view back when you come back: INSTANT, FADE through black,"
                        + " FLY around you and in from behind, or DIVE - pull up into the sky and drop"
                        + " back into your head.");
        returnMillis = integer("look", "returnMillis", 2600, 0, 8000,
                "How long that hand-back takes, in milliseconds. 0 is the same as INSTANT.");
        letterbox = bool("look", "letterbox", true,
                "Draw black cinema bars at the top and bottom.");
        letterboxHeight = decimal("look", "letterboxHeight", 0.11, 0.0, 0.3,
                "Height of each bar as a fraction of the screen height.");
        hideHud = bool("look", "hideHud", true,
                "Hide the HUD (hotbar, health, crosshair, mod overlays) while the cinema runs.");
        hideChat = bool("look", "hideChat", true,
                "Hide the chat while the cinema runs (only matters when hideHud is false).");
        allowRoll = bool("look", "allowRoll", true,
                "Allow a slight dutch angle (camera roll) on some shots.");
        allowZoom = bool("look", "allowZoom", true,
                "Allow slow zooms (field-of-view changes) during shots.");
        distanceScale = decimal("look", "distanceScale", 1.0, 0.5, 3.0,
                "Multiplier for how far the camera stays from its subject. 1.0 = default framing.");
        zoomBias = decimal("look", "zoomBias", 1.6, 0.0, 5.0,
                "How much zoom-driven shots are preferred over plain camera moves."
                        + " 1.0 = equal, 2.0 = twice as often.");

        section("music", "Soundtrack");
        music = bool("music", "enabled", true,
                "Play a soundtrack while the cinema runs (vanilla music pauses meanwhile). Uses the Music volume slider.");
        musicVolume = decimal("music", "volume", 0.7, 0.0, 1.0,
                "Soundtrack volume on top of the Music slider.");
        musicSource = enumOption("music", "source", MusicSource.MIXED,
                "Where the soundtrack comes from. OWN = only your own files in"
                        + " config/absoluteafkcinema/music (.ogg, .mp3, .wav, .flac, .opus, .weba, .aiff,"
                        + " .au - no converting needed), BUNDLED = only the three pieces that ship with"
                        + " the mod, MIXED = both, PLAYLIST = only the one named below, SCENE = the"
                        + " playlist that fits where you are - night, dawn, cave, nether, end. With no"
                        + " files of your own, they all behave the same.");
        musicDiscs = bool("music", "musicDiscs", false,
                "Let the game's own music discs join the soundtrack as well.");
        musicPlaylists = strings("music", "playlists", List.of(),
                "Which playlist to play when source is PLAYLIST. A subfolder of the music folder is a"
                        + " playlist, and so is an .m3u file in it - an .m3u may point at files anywhere on"
                        + " your computer, so your own collection can be played where it lies. Empty means"
                        + " every track there is. Several names may be written here, and then all of them are played.");
        musicScenePlaylists = strings("music", "scenePlaylists", List.of(),
                "Only for source = SCENE, and only needed when your playlists are named something else."
                        + " A playlist called night is already played at night, and the same goes for dawn,"
                        + " day, dusk, cave, deep dark, nether and end. To point one of those at a list of"
                        + " your own, write it as \"night = Dark Ambient\". Where nothing fits, every track is played.");

        section("targets", "What the camera looks at. Weights are relative; 0 disables a category.");
        searchRadius = integer("targets", "searchRadius", 32, 8, 96,
                "Radius in blocks around the player that is searched for subjects.");
        weightSelf = decimal("targets", "weightSelf", 4.0, 0.0, 100.0,
                "The player themself.");
        weightPlayers = decimal("targets", "weightPlayers", 10.0, 0.0, 100.0,
                "Other players.");
        weightVillagers = decimal("targets", "weightVillagers", 6.0, 0.0, 100.0,
                "Villagers and traders.");
        weightAnimals = decimal("targets", "weightAnimals", 3.0, 0.0, 100.0,
                "Animals; herds score higher.");
        weightMonsters = decimal("targets", "weightMonsters", 3.5, 0.0, 100.0,
                "Hostile mobs.");
        weightOtherMobs = decimal("targets", "weightOtherMobs", 2.0, 0.0, 100.0,
                "Everything alive that is not a player, villager, animal or monster"
                        + " (golems, allays, modded creatures...).");
        weightBlocks = decimal("targets", "weightBlocks", 2.0, 0.0, 100.0,
                "Interesting blocks: lava, fire, campfires, beacons, portals, bells,"
                        + " lights at night, machines with block entities...");
        weightVista = decimal("targets", "weightVista", 3.0, 0.0, 100.0,
                "Wide landscape reveals when the player has a long line of sight.");
        blockSamples = integer("targets", "blockSamples", 250, 0, 2000,
                "How many random block positions are tested per shot when looking for interesting blocks.");
        rememberTargets = integer("targets", "rememberTargets", 3, 0, 20,
                "Avoid showing the same subject again for this many shots.");
        entityBlacklist = strings("targets", "entityBlacklist",
                List.of("minecraft:bat", "minecraft:silverfish", "minecraft:endermite", "minecraft:phantom"),
                "Entity ids the camera never films.");

        section("shots", "How often each camera move is picked. 1.0 = as the mod has it, 0 = never.");
        // One decimal option per shot id, keyed by the id itself, default 1.0, range 0 to 5.
        for (String id : ShotFactory.shotIds()) {
            shotWeights.put(id, decimal("shots", id, 1.0, 0.0, 5.0,
                    "How often this shot is picked, compared to normal."
                            + " 1.0 = unchanged, 0 = never, 2.0 = twice as often."));
        }
    }

    /**
     * Ids with no registered option get the neutral weight 1.0 instead of failing.
     */
    public double shotWeight(String id) {
        Option<Double> option = shotWeights.get(id);
        return option == null ? 1.0 : option.get();
    }

    /**
     * Calling this again with a name already in use would replace its list and drop the options
     * added under it.
     */
    private void section(String name, String comment) {
        sections.put(name, new ArrayList<>());
        sectionComments.put(name, comment);
    }

    private <T> Option<T> add(Option<T> option) {
        // Throws a NullPointerException if the option's section was never declared.
        sections.get(option.section).add(option);
        return option;
    }

    private Option<Boolean> bool(String section, String key, boolean def, String comment) {
        return add(new Option<>(section, key, comment, def, null, null));
    }

    private Option<Integer> integer(String section, String key, int def, int min, int max, String comment) {
        // The range is concatenated onto the comment, e.g. "... Range: 3 ~ 3600"; decimal bounds
        // print as doubles, as in "Range: 0.0 ~ 0.3".
        return add(new Option<>(section, key,
                comment + " Range: " + min + " ~ " + max, def, min, max));
    }

    private Option<Double> decimal(String section, String key, double def, double min, double max, String comment) {
        return add(new Option<>(section, key,
                comment + " Range: " + min + " ~ " + max, def, min, max));
    }

    private <E extends Enum<E>> Option<E> enumOption(String section, String key, E def, String comment) {
        StringBuilder values = new StringBuilder();
        // getDeclaringClass also gives the enum type for constants with their own bodies; names
        // are joined with ", ", giving "Allowed: CUT, FADE, MIXED" for Transition.
        for (Object c : def.getDeclaringClass().getEnumConstants()) {
            values.append(values.length() == 0 ? "" : ", ").append(c);
        }
        return add(new Option<>(section, key, comment + " Allowed: " + values, def, null, null));
    }

    private Option<List<String>> strings(String section, String key, List<String> def, String comment) {
        return add(new Option<>(section, key, comment, def, null, null));
    }

    /* Read access to the sections and their options. */

    public List<String> sectionNames() {
        // An unmodifiable copy, so callers cannot add or remove sections; the names come in
        // declaration order.
        return List.copyOf(sections.keySet());
    }

    public List<Option<?>> options(String section) {
        // An unknown section yields an empty list. The copy holds the same Option objects, so
        // calling set on them changes the live config.
        return List.copyOf(sections.getOrDefault(section, List.of()));
    }

    // ---- file ---------------------------------------------------------------

    public void load(Path configDir) {
        // Remembered for later save calls.
        file = configDir.resolve(FILE_NAME);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonReader json = new JsonReader(reader);
                // Lenient mode lets Gson skip the "//" comment lines that render writes, which
                // strict JSON would reject.
                json.setLenient(true);
                apply(JsonParser.parseReader(json));
            } catch (Exception e) {
                // Any failure, whether I/O or a parse error, ends up here; returning before save
                // leaves the file untouched, and in-memory values stay at their defaults.
                AbsoluteAfkCinema.LOGGER.error("Could not read {} \u2013 keeping defaults, the file is left as it is", file, e);
                // Not saved over, so the player's settings are still there to mend.
                return;
            }
        }
        // Saving runs when the file is missing or was read, so the file always ends up holding
        // every option with its comment.
        save(); // rewrite with current values and comments
    }

    public void save() {
        if (file == null) {
            return;
        }
        try {
            // Creates the config folder first in case it does not exist yet.
            Files.createDirectories(file.getParent());
            // The whole file is replaced with the rendered text.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write(render());
            }
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.error("Could not write {}", file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void apply(JsonElement root) {
        // A root that is not an object, such as a bare array, changes nothing; load then still
        // saves, so the file is rewritten with the current values.
        if (!root.isJsonObject()) {
            return;
        }
        // Only registered options are looked up, so keys the file has but the registry lacks are
        // ignored and vanish on the next save. A missing section or key leaves that option at its
        // current value.
        for (List<Option<?>> options : sections.values()) {
            for (Option<?> raw : options) {
                JsonElement sec = root.getAsJsonObject().get(raw.section);
                if (sec == null || !sec.isJsonObject()) {
                    continue;
                }
                JsonElement el = sec.getAsJsonObject().get(raw.key);
                if (el == null || el.isJsonNull()) {
                    continue;
                }
                try {
                    // Example: idleSeconds written as 1 is raised to 3 by clamp, and 5000 is cut
                    // to 3600. An enum name is upper-cased first, so "fade" gives FADE, while an
                    // unknown name throws and is caught below, keeping the old value.
                    Object def = raw.def;
                    if (def instanceof Boolean) {
                        ((Option<Boolean>) raw).set(el.getAsBoolean());
                    } else if (def instanceof Integer) {
                        ((Option<Integer>) raw).set(clamp(el.getAsInt(), raw));
                    } else if (def instanceof Double) {
                        ((Option<Double>) raw).set(clamp(el.getAsDouble(), raw));
                    } else if (def instanceof Enum<?> e) {
                        ((Option<Object>) raw).set(Enum.valueOf(e.getDeclaringClass(),
                                el.getAsString().toUpperCase(Locale.ROOT)));
                    } else if (def instanceof List) {
                        // A new list is built, so a value that is not an array, or an element that
                        // is an object or array, throws before set and the option keeps its
                        // previous list.
                        List<String> list = new ArrayList<>();
                        for (JsonElement item : el.getAsJsonArray()) {
                            list.add(item.getAsString());
                        }
                        ((Option<List<String>>) raw).set(list);
                    }
                } catch (Exception e) {
                    // a single broken value should not wipe the other settings
                    AbsoluteAfkCinema.LOGGER.warn("Ignoring invalid config value {}.{}: {}",
                            raw.section, raw.key, el);
                }
            }
        }
    }

    /**
     * max(min, min(max, v)): for idleSeconds, -4 becomes 3 and 30 stays 30.
     */
    private static int clamp(int v, Option<?> o) {
        return Math.max(o.min.intValue(), Math.min(o.max.intValue(), v));
    }

    /**
     * Same bounds for decimals: letterboxHeight 0.5 becomes 0.3.
     */
    private static double clamp(double v, Option<?> o) {
        return Math.max(o.min.doubleValue(), Math.min(o.max.doubleValue(), v));
    }

    /**
     * Builds the JSON by hand so that a comment line can come before each section and option. A
     * comma goes before every entry except the first at each level, so there is never a trailing
     * comma.
     */
    private String render() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        int s = 0;
        for (Map.Entry<String, List<Option<?>>> entry : sections.entrySet()) {
            if (s++ > 0) {
                sb.append(",\n");
            }
            // Sections are indented two spaces, options four, with each comment on its own line
            // above its key.
            sb.append("  // ").append(sectionComments.get(entry.getKey())).append('\n');
            sb.append("  \"").append(entry.getKey()).append("\": {\n");
            int i = 0;
            for (Option<?> o : entry.getValue()) {
                if (i++ > 0) {
                    sb.append(",\n");
                }
                // Writes the full stored comment, range or allowed values included, unlike
                // comment(), which strips the range.
                sb.append("    // ").append(o.comment).append('\n');
                sb.append("    \"").append(o.key).append("\": ").append(toJson(o.get()));
            }
            sb.append("\n  }");
        }
        sb.append("\n}\n");
        return sb.toString();
    }

    private static String toJson(Object value) {
        // Lists become JSON arrays of strings, with Gson doing the quoting and escaping.
        if (value instanceof List<?> list) {
            JsonArray arr = new JsonArray();
            for (Object o : list) {
                arr.add(String.valueOf(o));
            }
            return arr.toString();
        }
        // A one-property object is used only to get Gson's quoted, escaped form of the string,
        // e.g. "MIXED" with its quotes.
        if (value instanceof Enum || value instanceof String) {
            JsonObject holder = new JsonObject();
            holder.addProperty("v", String.valueOf(value));
            return holder.get("v").toString(); // escapes properly
        }
        // Booleans and numbers are written bare, such as true, 30 or 0.11.
        return String.valueOf(value);
    }
}
