package de.calvalor.absoluteafkcinema.client.music;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.scene.Scene;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.sound.sampled.AudioInputStream;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.resources.Identifier;

/**
 * Every file the player put into <code>config/absoluteafkcinema/music</code>,
 * found again while the game runs.
 *
 * <p>The folder is watched rather than scanned once: drop a track in and it joins
 * the rotation, delete one and the playlist forgets it.</p>
 *
 * <p>Files can be filed into playlists three ways, all reading the same: a
 * subfolder of the music folder is a playlist with the folder's name, an
 * <code>.m3u</code>/<code>.m3u8</code> file is a playlist with that file's name,
 * and doing nothing gives a track no playlist at all - there is still one
 * "everything" drawer. An <code>.m3u</code> line may point anywhere on this
 * computer, which is how an existing library gets read from where it already
 * lies instead of being copied in here.</p>
 *
 * <p>Files the mod can decode (OGG, MP3, WAV, FLAC, Opus, ...) are handed to
 * Minecraft as sound sources under one identifier per file,
 * {@code absoluteafkcinema:custom/<index>}, so they arrive over the ordinary
 * sound engine.</p>
 */
public final class MusicLibrary {
    /**
     * The single library every caller shares; nothing here builds a second one, because the
     * constructor is private.
     */
    public static final MusicLibrary INSTANCE = new MusicLibrary();

    // A resource location only admits [a-z0-9/._-] in the path, so the index is the
    // whole identifier and the name goes where the spaces are welcome.
    private static final String CUSTOM = "custom/";
    // The folder is checked at most this often.
    private static final long POLL_MS = 500L;
    // How deep the recursive folder walk goes.
    private static final int DEPTH = 4;

    /** One track. {@code playlists} holds "" when it is in no sub-playlist. */
    public record Entry(Path file, String name, Set<String> playlists) {
    }

    // Which decoder reads a file.
    private enum Kind {
        VORBIS,
        OPUS,
        SAMPLED
    }

    private Path folder;
    private List<Entry> tracks = List.of();
    private List<Path> rejected = List.of();
    private List<String> playlists = List.of();
    private String state = "";
    /**
     * Starts at 0, so the very first pollFolder call is never held back by POLL_MS.
     */
    private long lastLook;
    // Probes that have already run for a file as it is now (path + size + mtime) -
    // a folder full of undecodable files must not be opened again every few seconds.
    private final Map<String, Boolean> probed = new HashMap<>();
    /**
     * Never reset in this class, so the warning about web addresses appears at most once for as
     * long as this instance lives, however many reloads follow.
     */
    private boolean warnedAboutUrls;

    private MusicLibrary() {
    }

    public void setUp(Path configDir) {
        folder = configDir.resolve("absoluteafkcinema").resolve("music");
        try {
            Files.createDirectories(folder);
            writeReadme();
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not create the music folder {}: {}", folder, e.toString());
        }
        reload();
    }

    public Path folder() {
        return folder;
    }

    public List<Entry> tracks() {
        return tracks;
    }

    /** Files that are in the folder but nothing here can decode. */
    public List<Path> rejected() {
        return rejected;
    }

    /** Every sub-playlist currently known, alphabetical. */
    public List<String> playlistNames() {
        return playlists;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    /** Indices of every track, in folder order. */
    public List<Integer> all() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            out.add(i);
        }
        return out;
    }

    /**
     * The indices kept by {@link AbsoluteAfkCinemaConfig#musicPlaylists}.
     *
     * <p>Overlapping lists do not make tracks play twice: these are indices into one
     * flat list, so naming the same track in two playlists puts it in once. Empty
     * means "all of them".</p>
     */
    public List<Integer> selected() {
        // The config list is read on every call, so a settings change takes effect without a
        // reload.
        List<String> wanted = AbsoluteAfkCinemaConfig.INSTANCE.musicPlaylists.get();
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (wanted.isEmpty() || belongs(tracks.get(i), wanted)) {
                out.add(i);
            }
        }
        // A list that names nothing we have found must not silence the camera.
        if (out.isEmpty() && !tracks.isEmpty()) {
            for (int i = 0; i < tracks.size(); i++) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * The indices that suit a scene.
     *
     * <p>Each dimension is tried on its own: a cave scene the player filed under
     * {@code Cave} plays the cave list, and otherwise falls back to whatever is
     * filed under the time of day, and only then to everything. The playlist a
     * dimension maps to is changed in the config without renaming anything:
     * {@code night = starry} plays the playlist called Starry at night.</p>
     */
    public List<Integer> forScene(Scene scene) {
        // Keys are tried in order and the first one with any hits wins; lists are never merged, so
        // a cave at night plays only the cave tracks if there are any.
        for (String key : sceneKeys(scene)) {
            List<Integer> hits = byNames(namesFor(key));
            if (!hits.isEmpty()) {
                return hits;
            }
        }
        return all();
    }

    /** Most specific first: the place before the time of day. */
    private static List<String> sceneKeys(Scene scene) {
        List<String> keys = new ArrayList<>();
        switch (scene.place()) {
            case NETHER -> keys.add("nether");
            case END -> keys.add("end");
            // Deep dark tries its own list first, then falls back to the plain cave list before
            // moving on to the time of day.
            case DEEP_DARK -> {
                keys.add("deep dark");
                keys.add("cave");
            }
            case CAVE -> keys.add("cave");
            default -> {
            }
        }
        switch (scene.time()) {
            case DAWN -> keys.add("dawn");
            case DAY -> keys.add("day");
            case DUSK -> keys.add("dusk");
            case NIGHT -> keys.add("night");
            default -> {
            }
        }
        return keys;
    }

    /** The playlist names a scene dimension points at, read from the config. */
    private static List<String> namesFor(String key) {
        // The first line whose key matches and whose value is not blank wins. A line like "night
        // =" with nothing after it is skipped, so a later line or the built-in words still apply.
        for (String line : AbsoluteAfkCinemaConfig.INSTANCE.musicScenePlaylists.get()) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // The key is compared without regard to case or surrounding spaces: " Night =starry"
            // matches "night".
            if (!line.substring(0, eq).trim().equalsIgnoreCase(key)) {
                continue;
            }
            // Only a single playlist name is taken; the whole text after the first '=' counts as
            // that one name.
            String mapped = line.substring(eq + 1).trim();
            if (!mapped.isEmpty()) {
                return List.of(mapped);
            }
        }
        // Nothing configured for this dimension: look for a playlist of the same
        // name, and for a few related words - so a cave scene finds "Cave" or
        // "Caves" without anyone having written that into the config.
        return switch (key) {
            case "dawn" -> List.of("dawn", "sunrise", "morning");
            case "dusk" -> List.of("dusk", "sunset", "evening");
            case "cave" -> List.of("cave", "caves", "underground");
            case "deep dark" -> List.of("deep dark", "deepdark", "sculk");
            default -> List.of(key);
        };
    }

    private List<Integer> byNames(List<String> names) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (belongs(tracks.get(i), names)) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Blank wanted names are skipped, so an empty config entry can never match the "" that root
     * tracks carry.
     */
    private static boolean belongs(Entry entry, List<String> wanted) {
        for (String name : wanted) {
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            for (String playlist : entry.playlists()) {
                if (playlist.equalsIgnoreCase(trimmed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Re-reads the folder when (and only when) something in it changed. */
    public void pollFolder() {
        if (folder == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastLook < POLL_MS) {
            return;
        }
        lastLook = now;
        // Comparing against state, which reload sets, keeps a poll from re-reading a folder that
        // reload has just read.
        if (!state.equals(readState())) {
            reload();
        }
    }

    public synchronized void reload() {
        if (folder == null) {
            return;
        }
        // Read before the walk, so a file added or replaced while the folder is read still differs
        // from it at the next poll.
        String before = readState();
        // Keyed by the absolute, normalized path, so a file reached through a subfolder and again
        // through an .m3u line is one entry that carries both playlists.
        Map<Path, Entry> found = new LinkedHashMap<>();
        List<Path> bad = new ArrayList<>();
        List<Path> lists = new ArrayList<>();
        List<String> complaints = new ArrayList<>();
        // Contents are sorted without regard to case; playlist files are collected
        // here and read after the walk.
        try (Stream<Path> walk = Files.walk(folder, DEPTH)) {
            // The case-insensitive sort fixes the track order, and indices are positions in that
            // order. Renaming a file can therefore shift the index of every track after it.
            walk.filter(Files::isRegularFile)
                    .sorted(Comparator.comparing(p -> p.toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> {
                        if (isPlaylistFile(path)) {
                            lists.add(path);
                        } else if (Decoders.looksLikeMusic(path)) {
                            add(found, bad, path, folderOf(path));
                        }
                    });
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not read the music folder: {}", e.toString());
        }
        // Lists are read after the walk, so folder-filed tracks already hold their place and an
        // .m3u only adds a playlist name to them or appends new files at the end.
        for (Path list : lists) {
            readPlaylist(list, found, bad, complaints);
        }
        // Playlist names keep the case they were first written with.
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Entry entry : found.values()) {
            names.addAll(entry.playlists());
        }
        // "" only marks root tracks; it is not offered as a playlist name.
        names.remove("");

        List<Entry> fresh = List.copyOf(found.values());
        // Worked out before the fields are replaced, so the summary and the complaints are logged
        // only when something actually changed. This is also why the URL warning can be lost if
        // nothing else changed in that reload.
        boolean changed = !fresh.equals(tracks) || !bad.equals(rejected) || !List.copyOf(names).equals(playlists);
        tracks = fresh;
        rejected = List.copyOf(bad);
        playlists = List.copyOf(names);
        // Set after the swap, so the next poll compares against the folder as it was when this
        // reload began.
        state = before;
        if (changed) {
            AbsoluteAfkCinema.LOGGER.info("Music folder: {} track(s){}{}",
                    tracks.size(),
                    playlists.isEmpty() ? "" : ", playlists: " + String.join(", ", playlists),
                    rejected.isEmpty() ? "" : ", " + rejected.size() + " file(s) nothing here can decode");
            complaints.forEach(AbsoluteAfkCinema.LOGGER::warn);
        }
    }

    /**
     * Files a track under a playlist without it denying where it was found.
     *
     * <p>One track may sit in several drawers at once, and it is played once
     * either way, because the indices name files, not playlist entries.</p>
     */
    private void add(Map<Path, Entry> found, List<Path> bad, Path path, String playlist) {
        // Must be normalized the same way as in rename, or the title would miss the entry.
        Path key = path.toAbsolutePath().normalize();
        Entry existing = found.get(key);
        if (existing != null) {
            Set<String> both = new LinkedHashSet<>(existing.playlists());
            both.add(playlist);
            // The first name and file found are kept; a later sighting only adds its playlist
            // name.
            found.put(key, new Entry(existing.file(), existing.name(), Set.copyOf(both)));
            return;
        }
        if (!playable(path)) {
            // The same file can come up through several lists; it is listed as rejected only once.
            if (!bad.contains(path)) {
                bad.add(path);
            }
            return;
        }
        found.put(key, new Entry(path, stripExtension(path.getFileName().toString()), Set.of(playlist)));
    }

    /**
     * The folder a track is filed under, one level deep only: a subfolder of the
     * subfolder is not a deeper playlist. Tracks sitting directly in the root
     * keep "".
     */
    private String folderOf(Path path) {
        // For music/night/a.ogg this gives "night"; for music/night/old/a.ogg it is still "night";
        // for music/a.ogg it gives "".
        Path relative = folder.relativize(path);
        return relative.getNameCount() > 1 ? relative.getName(0).toString() : "";
    }

    private static boolean isPlaylistFile(Path path) {
        String ext = Decoders.extension(path);
        return ext.equals("m3u") || ext.equals("m3u8");
    }

    /**
     * Reads one <code>.m3u</code> list. Tracks are named after the file; an
     * <code>#EXTINF</code> title directly above a line renames that one track.
     */
    private void readPlaylist(Path list, Map<Path, Entry> found, List<Path> bad, List<String> complaints) {
        String playlist = stripExtension(list.getFileName().toString());
        // Holds the most recent #EXTINF title until the next file line uses it. Any other # line
        // clears it, because extInfTitle returns null for that line.
        String title = null;
        try {
            String text = new String(Files.readAllBytes(list), StandardCharsets.UTF_8);
            // Splits on any line break (\R), so lists saved with CRLF or LF both read the same.
            for (String raw : text.split("\\R")) {
                String line = raw.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("#")) {
                    title = extInfTitle(line);
                    continue;
                }
                // Only files on this computer are played; addresses on the web are
                // skipped with a single warning.
                if (line.contains("://")) {
                    if (!warnedAboutUrls) {
                        warnedAboutUrls = true;
                        complaints.add(list.getFileName()
                                + " points at addresses on the internet; only files on this computer are played");
                    }
                    // A title written above a skipped line must not carry over to the next file.
                    title = null;
                    continue;
                }
                Path file = Playlists.resolve(list, line);
                // Missing files are reported to the player through complaints but do not stop the
                // rest of the list from being read.
                if (file == null || !Files.isRegularFile(file) || !Decoders.looksLikeMusic(file)) {
                    complaints.add(list.getFileName() + " names \"" + line + "\", which is not a playable file here");
                    title = null;
                    continue;
                }
                // The track is filed first and only then renamed, because rename changes only an
                // entry that already exists.
                add(found, bad, file, playlist);
                if (title != null) {
                    // The title belongs to exactly this line, nowhere else.
                    rename(found, file, title);
                    title = null;
                }
            }
        } catch (IOException | RuntimeException e) {
            complaints.add("Could not read " + list.getFileName() + ": " + e);
        }
    }

    /** A line to a file: absolute ones stay, anything else is taken relative to the list. */
    private static Path resolve(Path list, String line) {
        try {
            // On Linux a backslash is a letter, not a separator - accept both.
            Path given = Path.of(line.replace('\\', '/'));
            Path file = given.isAbsolute() ? given : list.getParent().resolve(given);
            return file.toAbsolutePath().normalize();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void rename(Map<Path, Entry> found, Path file, String title) {
        Path key = file.toAbsolutePath().normalize();
        Entry entry = found.get(key);
        if (entry != null) {
            found.put(key, new Entry(entry.file(), title, entry.playlists()));
        }
    }

    /** The title out of {@code #EXTINF:seconds,title}, if there is one. */
    private static String extInfTitle(String line) {
        // The prefix check ignores case, so "#extinf:" counts as well.
        if (!line.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
            return null;
        }
        int comma = line.indexOf(',');
        // With "#EXTINF:12," there is nothing after the comma, so the result is null. With
        // "#EXTINF:12,Lake" it is "Lake".
        if (comma < 0 || comma + 1 >= line.length()) {
            return null;
        }
        String title = line.substring(comma + 1).trim();
        return title.isEmpty() ? null : title;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot <= 0 keeps names like ".hidden" whole; "a.b.ogg" becomes "a.b".
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * A fingerprint of the music folder: what is in it and how old each file is.
     *
     * <p>A file replaced in place keeps its name but not its size or its time, and a
     * count would not notice that - so the stamps are what is compared, not the
     * length of the list.</p>
     */
    private String readState() {
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> walk = Files.walk(folder, DEPTH)) {
            // Only music and playlist files count, so a change to the readme or other files never
            // triggers a reload.
            walk.filter(p -> Decoders.looksLikeMusic(p) || isPlaylistFile(p))
                    .sorted(Comparator.comparing(p -> p.toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> sb.append(stamp(path)).append('\n'));
        } catch (IOException e) {
            // On failure the previous fingerprint is returned, so a folder that briefly cannot be
            // read does not cause a reload that would empty the library.
            return state;
        }
        return sb.toString();
    }

    private static String stamp(Path path) {
        try {
            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
            return path + "|" + attrs.size() + "|" + attrs.lastModifiedTime().toMillis();
        } catch (IOException e) {
            // An unreadable file still gets a stamp, so it keeps its place in the fingerprint and
            // in the probe cache.
            return path + "|?";
        }
    }

    /**
     * Whether the mod opens this file at all, remembered per stamp. A file that
     * cannot be opened is listed as rejected instead of being played.
     */
    private boolean playable(Path path) {
        String stamp = stamp(path);
        Boolean known = probed.get(stamp);
        if (known != null) {
            return known;
        }
        // Each kind is checked by the same route openStream will use to play it.
        boolean ok = switch (kindOf(path)) {
            case VORBIS -> isOgg(path);
            case OPUS -> opensOpus(path);
            case SAMPLED -> opensSampled(path);
        };
        // Keeps the cache from growing without bound.
        if (probed.size() > 512) {
            probed.clear();
        }
        probed.put(stamp, ok);
        return ok;
    }

    private static Kind kindOf(Path path) {
        // The container check comes first. Only files that are plain Ogg are opened to see whether
        // they hold Opus or Vorbis.
        if (Decoders.isOpusContainer(path)) {
            return Kind.OPUS;
        }
        // An Ogg file may hold Opus instead of Vorbis - the identification header
        // inside decides which decoder must read it.
        if (Decoders.isOggFile(path)) {
            return holdsOpus(path) ? Kind.OPUS : Kind.VORBIS;
        }
        return Kind.SAMPLED;
    }

    /** What the file claims to be is not trusted: open it the way it will be played. */
    private static boolean opensSampled(Path path) {
        try (AudioInputStream in = Decoders.open(path)) {
            // A null stream means no decoder accepted the file, so the file counts as not
            // playable.
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean opensOpus(Path path) {
        if (!Decoders.hasOpus()) {
            AbsoluteAfkCinema.LOGGER.warn("{} is Opus, and no Opus decoder came along in this build", path.getFileName());
            return false;
        }
        // Playable only if at least one audio packet follows the headers, since the constructor
        // has already consumed those.
        try (PacketSource source = openPackets(path)) {
            if (source.next() != null) {
                return true;
            }
            AbsoluteAfkCinema.LOGGER.warn("{} has a header but no audio in it", path.getFileName());
        } catch (Exception e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not read {}: {}", path.getFileName(), e.toString());
        }
        return false;
    }

    private static PacketSource openPackets(Path path) throws IOException {
        // The stream belongs to the returned source, which closes it. Only if the constructor
        // throws is it closed here.
        InputStream in = new BufferedInputStream(Files.newInputStream(path), 64 * 1024);
        try {
            String ext = Decoders.extension(path);
            return ext.equals("weba") || ext.equals("webm")
                    ? new WebmPacketSource(in, path.getFileName().toString())
                    : new OggPacketSource(in);
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    private static boolean isOgg(Path path) {
        try (InputStream in = Files.newInputStream(path)) {
            byte[] magic = in.readNBytes(4);
            // Fewer than 4 bytes means the file cannot be Ogg.
            return magic.length == 4
                    && magic[0] == 'O' && magic[1] == 'g' && magic[2] == 'g' && magic[3] == 'S';
        } catch (IOException e) {
            return false;
        }
    }

    /** Looks for an Opus identification header in the first 64 bytes of the file. */
    private static boolean holdsOpus(Path path) {
        try (InputStream in = Files.newInputStream(path)) {
            byte[] start = in.readNBytes(64);
            // Every offset in the first 64 bytes is tried, because the head packet starts after a
            // page header whose length varies; i + 8 <= length keeps the 8-byte check inside the
            // buffer.
            for (int i = 0; i + 8 <= start.length; i++) {
                if (OpusHead.looksLikeHead(start, i)) {
                    return true;
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * The playlist files in this folder, by name - what the in-game editor offers
     * to change. Unlike {@link #playlistNames()} this leaves out subfolders.
     */
    public List<String> editable() {
        List<String> out = new ArrayList<>();
        if (folder == null) {
            return out;
        }
        try (Stream<Path> walk = Files.walk(folder, DEPTH)) {
            // Walks to the same DEPTH as reload, so lists inside subfolders are offered too.
            walk.filter(MusicLibrary::isPlaylistFile)
                    .sorted(Comparator.comparing(q -> q.toString().toLowerCase(Locale.ROOT)))
                    .forEach(q -> out.add(stripExtension(q.getFileName().toString())));
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not look for playlists: {}", e.toString());
        }
        return out;
    }

    /** No surprises with separators, dots-only or characters a filesystem refuses. */
    public static boolean isNameUsable(String name) {
        String trimmed = name.trim();
        // At most 48 characters; letters and digits of any script, spaces and a few punctuation
        // marks. No slashes, so a name can never reach outside the folder, and no leading dot.
        return !trimmed.isEmpty()
                && trimmed.length() <= 48
                && trimmed.matches("[\\p{L}\\p{N} _\\-'&!()\\[\\].]+")
                && !trimmed.startsWith(".");
    }

    /**
     * The <code>.m3u</code> speaking for a playlist, existing or not, matched case-
     * insensitively so "Night" and "night" never become two drawers on a file
     * system that folds case.  Null when the name is off limits.
     */
    public Path fileOfPlaylist(String name) {
        if (folder == null || !isNameUsable(name)) {
            return null;
        }
        String wanted = name.trim();
        try (Stream<Path> walk = Files.walk(folder, DEPTH)) {
            // An existing list is matched anywhere within DEPTH. If two names differ only in case,
            // whichever the walk meets first is used.
            Path existing = walk.filter(MusicLibrary::isPlaylistFile)
                    .filter(q -> stripExtension(q.getFileName().toString()).equalsIgnoreCase(wanted))
                    .findFirst().orElse(null);
            if (existing != null) {
                return existing;
            }
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not look for the playlist {}: {}", wanted, e.toString());
        }
        // A list that does not exist yet is always placed directly in the music folder, not in a
        // subfolder.
        return folder.resolve(wanted + ".m3u");
    }

    /** Creates an empty playlist; false when the name is off limits or it cannot be written. */
    public boolean createPlaylist(String name) {
        Path file = fileOfPlaylist(name);
        if (file == null) {
            return false;
        }
        try {
            // An existing file is left untouched, so calling this for a list the player already
            // has only reloads.
            if (!Files.exists(file)) {
                Files.writeString(file, "#EXTM3U\n"
                        + "# " + name.trim() + " - made in game. Lines may point anywhere on this computer.\n");
            }
            reload();
            return true;
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not write {}: {}", file, e.toString());
            return false;
        }
    }

    /** Whether the track sits in that playlist already. */
    public boolean isIn(Entry entry, String playlist) {
        for (String name : entry.playlists()) {
            if (name.equalsIgnoreCase(playlist)) {
                return true;
            }
        }
        return false;
    }

    /** Files a track into a playlist of the player's choice, creating it first. */
    public void addTo(String playlist, Entry entry) {
        Path file = fileOfPlaylist(playlist);
        if (file == null) {
            return;
        }
        try {
            // createPlaylist already reloads; the second reload after writing picks up the added
            // line.
            if (!Files.exists(file) && !createPlaylist(playlist)) {
                return;
            }
            Playlists.write(file, Playlists.withTrack(
                    Playlists.read(file),
                    entry.name(),
                    Playlists.lineFor(file, entry.file())));
            reload();
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not add to {}: {}", file.getFileName(), e.toString());
        }
    }

    /** Takes a track out of a playlist again. */
    public void removeFrom(String playlist, Entry entry) {
        Path file = fileOfPlaylist(playlist);
        if (file == null || !Files.exists(file)) {
            return;
        }
        try {
            Playlists.write(file, Playlists.withoutTrack(Playlists.read(file), file, entry.file()));
            reload();
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not change {}: {}", file.getFileName(), e.toString());
        }
    }

    /** The sound identifier a track is played under. */
    public Identifier locationOf(int index) {
        // Only the index goes into the identifier, since the path allows only [a-z0-9/._-]. Track
        // names therefore never have to fit those rules.
        return Identifier.fromNamespaceAndPath("absoluteafkcinema", CUSTOM + index);
    }

    public String nameOf(int index) {
        // Out-of-range indices give "" rather than an exception, so a stale index from before a
        // reload is harmless here.
        return index >= 0 && index < tracks.size() ? tracks.get(index).name() : "";
    }

    /**
     * Where the track sits, relative to the music folder; the full path when it
     * lies somewhere the music folder cannot be related to. Empty for an index
     * out of range.
     */
    public String pathOf(int index) {
        if (index < 0 || index >= tracks.size()) {
            return "";
        }
        Path file = tracks.get(index).file();
        try {
            // relativize throws for a file on another drive or root, which is when the full path
            // is shown instead.
            return folder.relativize(file).toString();
        } catch (IllegalArgumentException e) {
            return file.toString();
        }
    }

    /**
     * The file a sound identifier belongs to, if it is one of ours.
     *
     * <p>The path is accepted with or without a {@code sounds/} prefix and an
     * {@code .ogg} ending.</p>
     */
    public Path fileFor(Identifier location) {
        if (!"absoluteafkcinema".equals(location.getNamespace())) {
            return null;
        }
        String path = location.getPath();
        if (path.startsWith("sounds/")) {
            // For example "sounds/custom/3.ogg" and "custom/3" both resolve to index 3.
            path = path.substring("sounds/".length());
        }
        if (path.endsWith(".ogg")) {
            path = path.substring(0, path.length() - ".ogg".length());
        }
        if (!path.startsWith(CUSTOM)) {
            return null;
        }
        try {
            // A non-number such as "custom/x" falls to the NumberFormatException branch and gives
            // null.
            int index = Integer.parseInt(path.substring(CUSTOM.length()));
            // One snapshot: the poll may swap the list in and leave an index that
            // was true a moment ago naming nothing any more.
            List<Entry> current = tracks;
            return index >= 0 && index < current.size() ? current.get(index).file() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Opens any decodable file as a sound stream the game can queue.
     *
     * <p>A file that cannot be opened is answered with silence rather than an
     * exception.</p>
     */
    public AudioStream openStream(Path path) {
        try {
            switch (kindOf(path)) {
                case VORBIS -> {
                    // The stream belongs to the returned sound; if the decoder refuses the file it
                    // is closed here.
                    InputStream in = new BufferedInputStream(Files.newInputStream(path), 64 * 1024);
                    try {
                        return new JOrbisAudioStream(in);
                    } catch (IOException | RuntimeException e) {
                        in.close();
                        throw e;
                    }
                }
                case OPUS -> {
                    // Without an Opus decoder this case leaves the switch without returning and
                    // ends in silence below.
                    if (Decoders.hasOpus()) {
                        PacketSource packets = openPackets(path);
                        try {
                            return new OpusAudioStream(packets);
                        } catch (IOException | RuntimeException e) {
                            packets.close();
                            throw e;
                        }
                    }
                }
                case SAMPLED -> {
                    AudioInputStream decoded = Decoders.open(path);
                    if (decoded != null) {
                        return new FileAudioStream(decoded);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not open {}: {}", path.getFileName(), e.toString());
        }
        AbsoluteAfkCinema.LOGGER.warn("Skipping {} - it cannot be played", path.getFileName());
        // Silence lets the sound engine finish the track normally instead of failing on it.
        return new SilenceAudioStream();
    }

    private void writeReadme() throws IOException {
        Path readme = folder.resolve("PUT MUSIC HERE.txt");
        // An existing readme is never overwritten, so the player's own edits stay.
        if (Files.exists(readme)) {
            return;
        }
        Files.writeString(readme, """
                Drop music in this folder and Absolute AFK Cinema will play it while the camera runs.
                
                .ogg  .mp3  .wav  .flac  .opus  .weba  .aiff  .au - no converting needed. The mod
                decodes the file itself and hands the samples to Minecraft, so your track goes
                through the normal Music slider, pauses with the game and stops when you come
                back, exactly like anything else the game plays.
                
                You can drop a file in while the game is running - the folder is watched, so the
                new track joins in by itself and plays as the next one. No restart, no button.
                
                PLAYLISTS
                A subfolder is a playlist: music/night, music/building, whatever you call it.
                An .m3u file is a playlist too, and the better one, because its lines may point
                anywhere on this computer:
                
                    #EXTINF:0,Evening at the lake
                    D:/Music/Ambient/evening at the lake.flac
                    ../another folder/second track.mp3
                
                That way the music collection you already have is played where it already lies,
                and nothing has to be copied into a game folder. Lines starting with # are notes;
                an #EXTINF line gives the track the name you write after the comma.
                
                In the settings screen (B -> Music) you say which playlists to draw from - leave
                that empty for all of them - whether you hear your own tracks, the three that come
                with the mod, or both, and whether the game's music discs join in.
                
                File names are yours; nothing here renames anything.
                """);
    }
}
