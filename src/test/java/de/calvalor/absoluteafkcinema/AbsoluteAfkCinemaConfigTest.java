/*
 * Checks the client config file's round trip in a temporary directory: a missing file is written
 * with defaults and comments, a file with some bad values is read with those kept at defaults or
 * clamped and then rewritten, and a file that fails to parse is left exactly as written. The
 * config is one shared instance, so every option is reset before each test to stop values leaking
 * between tests.
 */
package de.calvalor.absoluteafkcinema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbsoluteAfkCinemaConfigTest {
    /**
     * The shared singleton, not a fresh object; values set in one test stay set until reset.
     */
    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    @TempDir
    Path dir;

    @BeforeEach
    void defaults() {
        // Resets every option of every section, not just the ones a test touches.
        cfg.sectionNames().forEach(s -> cfg.options(s).forEach(AbsoluteAfkCinemaConfig.Option::reset));
    }

    @Test
    void aMissingFileIsWrittenWithEveryOptionAndItsComment() throws Exception {
        cfg.load(dir);
        String text = Files.readString(dir.resolve("absoluteafkcinema-client.json"));
        assertTrue(text.contains("// Seconds without mouse or keyboard input before the cinema starts. Range: 3 ~ 3600"));
        assertTrue(text.contains("\"idleSeconds\": 30"));
        assertTrue(text.contains("\"returnStyle\": \"FLY\""));
        // A shot kind's weight lives in the shots section, and with default 1.0 each kind counts
        // equally.
        assertTrue(text.contains("\"lavaSweep\": 1.0"), "one weight per shot kind");
        assertEquals(30, cfg.idleSeconds.get());
    }

    @Test
    void valuesAreReadBackClampedAndOneBrokenValueIsIgnored() throws Exception {
        // The file mixes valid, out-of-range, wrongly typed and lowercase enum values, plus a
        // comment, to show that one bad entry does not spoil the rest.
        Files.writeString(dir.resolve("absoluteafkcinema-client.json"), """
                {
                  // comments are allowed
                  "general": {"idleSeconds": "soon", "exitOnDamage": true, "pauseMenuButton": false},
                  "look": {"returnStyle": "dive", "letterboxHeight": 0.9, "returnMillis": -5},
                  "music": {"scenePlaylists": ["night = Dark Ambient"]},
                  "shots": {"orbit": 0.0}
                }
                """);
        cfg.load(dir);
        // "soon" is no number, so only this option falls back to its default of 30.
        assertEquals(30, cfg.idleSeconds.get(), "the broken value keeps its default");
        assertTrue(cfg.exitOnDamage.get());
        assertEquals(false, cfg.pauseMenuButton.get());
        // The lowercase "dive" still selects DIVE.
        assertEquals(AbsoluteAfkCinemaConfig.ReturnStyle.DIVE, cfg.returnStyle.get());
        // 0.9 lies above the range, so it is brought down to the upper bound 0.3.
        assertEquals(0.3, cfg.letterboxHeight.get(), "clamped to the range");
        // -5 is clamped up to 0.
        assertEquals(0, cfg.returnMillis.get());
        assertEquals(List.of("night = Dark Ambient"), cfg.musicScenePlaylists.get());
        assertEquals(0.0, cfg.shotWeight("orbit"));

        // The rewritten file keeps what was read, and reads back the same.
        cfg.returnStyle.reset();
        cfg.load(dir);
        assertEquals(AbsoluteAfkCinemaConfig.ReturnStyle.DIVE, cfg.returnStyle.get());
        assertTrue(Files.readString(dir.resolve("absoluteafkcinema-client.json")).contains("\"night = Dark Ambient\""));
    }

    @Test
    void aFileThatDoesNotParseIsLeftAsTheyWroteIt() throws Exception {
        String broken = """
                {
                  "general": {"idleSeconds": 12 "exitOnDamage": true}
                }
                """;
        Files.writeString(dir.resolve("absoluteafkcinema-client.json"), broken);
        cfg.load(dir);
        assertEquals(30, cfg.idleSeconds.get());
        // The unparsable file must be byte for byte unchanged, so no defaults are written over it.
        assertEquals(broken, Files.readString(dir.resolve("absoluteafkcinema-client.json")));
    }
}
