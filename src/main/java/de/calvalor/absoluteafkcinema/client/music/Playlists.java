package de.calvalor.absoluteafkcinema.client.music;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and rewrites M3U playlists, keeping the lines it does not touch.
 *
 * Nothing here touches the player state: this is the file, and only the file.
 */
final class Playlists {

    private Playlists() {
    }

    /** The lines of {@code file}, or nothing when it does not exist yet. */
    static List<String> read(Path file) throws IOException {
        if (!Files.exists(file)) {
            return List.of();
        }
        // The limit of -1 keeps trailing empty strings, so a file ending in a newline yields a
        // final empty line.
        return List.of(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).split("\\R", -1));
    }

    /** Writes {@code lines} to {@code file}, replacing what was there. */
    static void write(Path file, List<String> lines) throws IOException {
        List<String> out = new ArrayList<>(lines);
        // Only truly empty trailing lines are dropped here, so exactly one newline ends the file
        // whatever the input held.
        while (!out.isEmpty() && out.get(out.size() - 1).isEmpty()) {
            out.remove(out.size() - 1);
        }
        Files.writeString(file, String.join("\n", out) + "\n", StandardCharsets.UTF_8);
    }

    /**
     * Adds a track to the end of {@code lines}: trailing blank lines are dropped, and one blank
     * line separates the new entry from what came before.
     */
    static List<String> withTrack(List<String> lines, String title, String path) {
        List<String> out = new ArrayList<>(lines);
        // Blank rather than empty, so whitespace-only lines at the end are dropped too before the
        // separator is added.
        while (!out.isEmpty() && out.get(out.size() - 1).isBlank()) {
            out.remove(out.size() - 1);
        }
        if (!out.isEmpty()) {
            out.add("");
        }
        out.add("#EXTINF:0," + title);
        out.add(path);
        return out;
    }

    /**
     * Drops the track pointing at {@code wanted} - together with its {@code #EXTINF} line, and
     * without putting two blank lines in its place.
     */
    static List<String> withoutTrack(List<String> lines, Path file, Path wanted) {
        Path target = wanted.toAbsolutePath().normalize();
        List<String> out = new ArrayList<>();

        for (String raw : lines) {
            String line = raw.trim();
            // Comments and blank lines never match; an entry whose path fails to parse resolves to
            // null and is kept.
            boolean isTarget = !line.isEmpty() && !line.startsWith("#")
                    && target.equals(resolve(file, line));
            if (!isTarget) {
                out.add(raw);
                continue;
            }

            // The metadata that belongs to the track goes with it; anything else stays put.
            int last = out.size() - 1;
            // Only an #EXTINF line directly above the entry is removed, matched
            // case-insensitively.
            if (last >= 0 && out.get(last).trim().regionMatches(true, 0, "#EXTINF:", 0, 8)) {
                out.remove(last--);
            }
            // Removing a blank line just before the removed entry keeps the blank that came after
            // it from doubling up.
            if (last >= 0 && out.get(last).isBlank()) {
                out.remove(last);
            }
        }

        return out;
    }

    /**
     * Where an entry points, as an absolute path - or null when the line is not a valid path.
     */
    static Path resolve(Path file, String line) {
        try {
            // Backslashes are read as separators.
            Path given = Path.of(line.replace('\\', '/'));
            Path parent = file.toAbsolutePath().getParent();
            // Relative entries are taken relative to the playlist's own folder; absolute entries
            // are used as given.
            Path resolved = !given.isAbsolute() && parent != null ? parent.resolve(given) : given;
            return resolved.toAbsolutePath().normalize();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** How the line pointing at {@code track} should read in {@code file}. Relative when the track lies under the playlist's folder. */
    static String lineFor(Path file, Path track) {
        Path target = track.toAbsolutePath().normalize();
        Path parent = file.toAbsolutePath().getParent();

        // A relative path that climbs out with ".." is not used; the absolute one is written instead.
        if (parent != null) {
            try {
                String relative = parent.normalize().relativize(target).toString().replace('\\', '/');
                // A path such as "../music/a.opus" climbs out of the playlist's folder, so it
                // falls through to the absolute form.
                if (!relative.startsWith("..")) {
                    return relative;
                }
            } catch (IllegalArgumentException ignored) {
                // A playlist on another drive than the track: no relative path exists.
            }
        }
        return target.toString().replace('\\', '/');
    }

    /** Whether {@code name} is usable as a playlist name. */
    static boolean isNameUsable(String name) {
        String trimmed = name.trim();
        // At most 48 characters, letters, digits and a few punctuation marks; a leading dot is
        // refused even though dots are allowed elsewhere.
        return !trimmed.isEmpty() && trimmed.length() <= 48 && trimmed.matches("[\\p{L}\\p{N} _\\-'&!()\\[\\].]+")
                && !trimmed.startsWith(".");
    }
}
