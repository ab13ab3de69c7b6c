/*
 * Exercises the shared MusicLibrary and the Decoders helper against WAV files written into a JUnit
 * temp folder. Each library test first calls setUp with its own folder, then writes audio and m3u
 * files, then calls reload, and only then reads tracks, playlists or scene choices. Config options
 * changed here live on a shared singleton, so the tests reset them before they end. The last test
 * copies mp3, flac, opus and webm resources off the classpath and measures how many seconds of
 * 16-bit PCM each one decodes to.
 */
package de.calvalor.absoluteafkcinema.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.scene.Scene;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.sounds.AudioStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MusicLibraryTest {
    /**
     * Every test works on this same object, which is why each one calls setUp with its own folder
     * first.
     */
    private final MusicLibrary library = MusicLibrary.INSTANCE;

    @TempDir
    Path dir;

    /** A short 8-bit mono WAV, so Decoders has to convert it. */
    public static Path wav(Path file, double seconds) throws Exception {
        // Makes parent folders such as night/ first, because writing to a file whose folder is
        // missing fails.
        Files.createDirectories(file.getParent());
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        // At 8000 one-byte frames a second, 0.2 s gives 1600 bytes; the int cast drops any
        // fraction.
        byte[] data = new byte[(int) (8000 * seconds)];
        // A sine that steps 0.3 radians per sample and peaks at 40 within the signed byte range,
        // so the samples are not all zero.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (40 * Math.sin(i * 0.3));
        // The length argument counts frames, which equals the byte count here because each frame
        // is one byte.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    /**
     * The music folder that setUp is expected to create, as the first test checks through its
     * placeholder file.
     */
    private Path music() {
        return dir.resolve("absoluteafkcinema/music");
    }

    private MusicLibrary.Entry entry(String name) {
        // orElseThrow fails the calling test with NoSuchElementException when no track has that
        // display name.
        return library.tracks().stream().filter(e -> e.name().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void foldersAndM3uFilesArePlaylistsAndBadFilesAreRejected() throws Exception {
        library.setUp(dir);
        assertTrue(Files.exists(music().resolve("PUT MUSIC HERE.txt")));
        wav(music().resolve("loose.wav"), 0.2);
        wav(music().resolve("night/owl.wav"), 0.2);
        Path elsewhere = wav(dir.resolve("collection/far away.wav"), 0.2);
        Files.writeString(music().resolve("broken.mp3"), "not audio");
        // The list holds one relative line renamed by #EXTINF, one absolute path outside the music
        // folder, a URL and a file that does not exist.
        Files.writeString(music().resolve("Mix.m3u"), "#EXTM3U\n#EXTINF:12,Owl At Night\nnight/owl.wav\n"
                + elsewhere.toAbsolutePath() + "\nhttp://radio.example/stream\nmissing.ogg\n");
        library.reload();

        // The expected tracks are loose, owl and far away: owl counts once although it is in a
        // folder and in Mix, and the URL, the missing file and broken.mp3 add nothing.
        assertEquals(3, library.size());
        assertEquals(List.of("Mix", "night"), library.playlistNames());
        assertEquals(Set.of("night", "Mix"), entry("Owl At Night").playlists(), "renamed by #EXTINF, in both lists");
        assertEquals(Set.of("Mix"), entry("far away").playlists(), "an absolute line reaches outside the folder");
        // A file at the top of the music folder belongs only to the playlist with the empty name.
        assertEquals(Set.of(""), entry("loose").playlists());
        assertEquals(List.of(music().resolve("broken.mp3")), library.rejected());
        assertEquals(List.of("Mix"), library.editable(), "folders are not editable");

        AbsoluteAfkCinemaConfig.INSTANCE.musicPlaylists.set(List.of("night"));
        assertEquals(1, library.selected().size());
        AbsoluteAfkCinemaConfig.INSTANCE.musicPlaylists.set(List.of("nothing by that name"));
        assertEquals(3, library.selected().size(), "an unmatched choice plays everything");
        // Reset before returning, because other tests read the same config object.
        AbsoluteAfkCinemaConfig.INSTANCE.musicPlaylists.reset();
    }

    @Test
    void tracksAreAddedAndRemovedThroughTheM3uFile() throws Exception {
        library.setUp(dir);
        wav(music().resolve("a song.wav"), 0.2);
        library.reload();
        // A name that would climb out of the music folder must be refused.
        assertFalse(library.createPlaylist("../escape"));
        assertTrue(library.createPlaylist("Road Trip"));

        // The lower-case road trip still reaches the list created as Road Trip, so list names are
        // expected to match regardless of case.
        library.addTo("road trip", entry("a song"));
        Path m3u = music().resolve("Road Trip.m3u");
        // An added track is appended as a blank line, then an #EXTINF line with duration 0 and the
        // track name, then its path relative to the music folder.
        assertTrue(Files.readString(m3u).endsWith("\n\n#EXTINF:0,a song\na song.wav\n"), Files.readString(m3u));
        assertTrue(library.isIn(entry("a song"), "Road Trip"));

        library.removeFrom("Road Trip", entry("a song"));
        String left = Files.readString(m3u);
        assertFalse(left.contains("a song"), left);
        assertTrue(left.startsWith("#EXTM3U\n# Road Trip - made in game."));
        assertFalse(library.isIn(entry("a song"), "Road Trip"));
    }

    @Test
    void theSceneChoosesItsPlaylistOrItsMappedOne() throws Exception {
        library.setUp(dir);
        wav(music().resolve("caves/drip.wav"), 0.2);
        wav(music().resolve("dawn/birds.wav"), 0.2);
        wav(music().resolve("Dark Ambient/hum.wav"), 0.2);
        library.reload();
        AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
        // Maps the night daylight onto the Dark Ambient folder, using the form name, equals sign,
        // playlist.
        cfg.musicScenePlaylists.set(List.of("night = Dark Ambient"));

        assertEquals(List.of("drip"), names(library.forScene(new Scene(Scene.Place.DEEP_DARK, Scene.Daylight.NONE))));
        assertEquals(List.of("birds"), names(library.forScene(new Scene(Scene.Place.SURFACE, Scene.Daylight.DAWN))));
        assertEquals(List.of("hum"), names(library.forScene(new Scene(Scene.Place.SURFACE, Scene.Daylight.NIGHT))));
        // No playlist fits the Nether, so all three tracks are offered.
        assertEquals(3, library.forScene(new Scene(Scene.Place.NETHER, Scene.Daylight.NONE)).size());
        cfg.musicScenePlaylists.reset();
    }

    private List<String> names(List<Integer> indices) {
        // forScene returns track indices, and nameOf turns each one back into a display name.
        return indices.stream().map(library::nameOf).toList();
    }

    @Test
    void everyFormatDecodesToSixteenBitPcm() throws Exception {
        try (AudioInputStream in = Decoders.open(wav(dir.resolve("low.wav"), 0.2))) {
            assertNotNull(in);
            assertEquals(AudioFormat.Encoding.PCM_SIGNED, in.getFormat().getEncoding());
            assertEquals(16, in.getFormat().getSampleSizeInBits());
            assertFalse(in.getFormat().isBigEndian());
        }
        for (String name : List.of("tone.mp3", "tone.flac", "tone.opus", "tone.webm")) {
            Path file = dir.resolve(name);
            try (InputStream in = getClass().getResourceAsStream("/audio/" + name)) {
                Files.copy(in, file);
            }
            try (AudioStream stream = library.openStream(file)) {
                assertEquals(16, stream.getFormat().getSampleSizeInBits(), name);
                long bytes = 0;
                // Reads until the stream gives null and adds up the PCM bytes of every chunk.
                for (ByteBuffer pcm; (pcm = stream.read(4096)) != null; ) bytes += pcm.remaining();
                // Bytes divided by bytes per second: for 44100 Hz stereo 16-bit audio the frame
                // size is 4, so 52920 bytes / 176400 = 0.3 s.
                double seconds = bytes / (stream.getFormat().getFrameRate() * stream.getFormat().getFrameSize());
                assertTrue(seconds > 0.25 && seconds < 0.4, name + " gave " + seconds + " s");
            }
        }
        Path junk = Files.writeString(dir.resolve("junk.flac"), "no audio here");
        // Text saved under a .flac name makes open return null rather than throw.
        assertNull(Decoders.open(junk));
    }
}
