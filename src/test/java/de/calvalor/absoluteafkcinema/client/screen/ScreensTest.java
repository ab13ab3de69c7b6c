/*
 * Clicks through the settings screen and the playlist editor on a booted client, using
 * Main.command strings for keys, clicks and drags at GUI coordinates, typing and waits. The client
 * boots once for the class in a static temp run folder, after two WAVs are placed in its music
 * folder: one loose track and one inside the night folder playlist. Before each test the screen is
 * closed, every option is reset and the return style is set to INSTANT. The assertions read the
 * config singleton, the saved client JSON, the m3u files on disk and the text drawn in the last
 * frame.
 */
package de.calvalor.absoluteafkcinema.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.music.MusicLibraryTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9 and 10: the settings screen and the playlist editor, clicked through as a player would. */
class ScreensTest {
    @TempDir
    static Path run;

    /**
     * Static because the client boots once for the whole class, so every test drives the same
     * instance.
     */
    static Minecraft mc;
    static Path music;
    final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    @BeforeAll
    static void boot() throws Exception {
        music = run.resolve("config/absoluteafkcinema/music");
        // Written before boot, so the files are in place when the client starts.
        MusicLibraryTest.wav(music.resolve("b.wav"), 0.1);
        MusicLibraryTest.wav(music.resolve("night/owl.wav"), 0.1);
        mc = Main.boot("fabric", Dist.CLIENT, run);
    }

    @BeforeEach
    void fresh() {
        mc.gui.setScreen(null);
        // Resets every option of every section, so each test starts from the defaults whatever the
        // previous test changed.
        cfg.sectionNames().forEach(s -> cfg.options(s).forEach(AbsoluteAfkCinemaConfig.Option::reset));
        cfg.returnStyle.set(AbsoluteAfkCinemaConfig.ReturnStyle.INSTANT);
    }

    /**
     * Runs the commands in order and then a final 'wait 1' before the caller reads any state.
     */
    static void run(String... commands) {
        for (String c : commands) Main.command(c);
        Main.command("wait 1");
    }

    static Set<String> texts() {
        // Gathers the text of each draw op in the last rendered frame; ops that draw no text are
        // skipped.
        return mc.gameRenderer.lastFrame().ops().stream().filter(op -> op.text() != null)
                .map(op -> op.text()).collect(Collectors.toSet());
    }

    @Test
    void settingsChangeTheConfigAndDoneSavesIt() throws Exception {
        // Key A starts the cinema, and key B opens the settings a second later.
        run("key A", "wait 1s", "key B");
        assertFalse(CinemaController.INSTANCE.isActive(), "the settings key stops the cinema");
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.gui.screen());

        run("click 200 60");
        assertFalse(cfg.enabled.get(), "a toggle flips");
        run("click 362 90");
        assertEquals(1802, cfg.idleSeconds.get(), "half way along the slider");
        run("drag 330 90 470 90");
        assertEquals(3600, cfg.idleSeconds.get(), "dragged to the end, and no further");
        // Focuses the number field, clears the four digits of 3600 with four backspaces, then
        // types 45.
        run("click 420 90", "key Backspace", "key Backspace", "key Backspace", "key Backspace", "type 45");
        assertEquals(45, cfg.idleSeconds.get(), "a typed number");
        run("type 99");
        // 459 is accepted, but a second 9 would make 4599, which is above the 3600 where the drag
        // stopped, so that digit is dropped.
        assertEquals(459, cfg.idleSeconds.get(), "the digit that would pass the range is not taken");

        // A click in the left column switches to another tab, and the reset below restores only
        // that tab.
        run("click 50 86");
        run("click 400 118");
        assertEquals(AbsoluteAfkCinemaConfig.Transition.CUT, cfg.transition.get(), "an enum cycles");
        run("click 50 250");
        assertEquals(AbsoluteAfkCinemaConfig.Transition.MIXED, cfg.transition.get(), "reset restores the tab");
        assertFalse(cfg.enabled.get(), "but only that tab");

        run("click 300 22", "type lava");
        run("wait 1");
        assertTrue(texts().containsAll(Set.of("lavaSweep", "weightBlocks")), "search reaches every tab: " + texts());
        assertFalse(texts().contains("enabled"));

        // Done closes the screen and writes the values to the client JSON.
        run("click 292 250");
        assertNull(mc.gui.screen());
        String file = Files.readString(run.resolve("config/absoluteafkcinema-client.json"));
        assertTrue(file.contains("\"enabled\": false") && file.contains("\"idleSeconds\": 45"), file);
    }

    @Test
    void thePlaylistEditorMakesM3uFilesAndLeavesFolderPlaylistsAlone() throws Exception {
        // Opens the settings, picks a tab, scrolls the list under the mouse and clicks the
        // playlist editor entry.
        run("key B", "wait 1", "click 50 110", "move 200 150", "scroll -10", "wait 1", "click 200 212");
        assertInstanceOf(PlaylistScreen.class, mc.gui.screen());

        run("click 40 250", "type ../x", "click 110 250");
        assertEquals(0, MusicLibrarySupport.m3uCount(music), "an unusable name is refused");
        // Four backspaces clear ../x before the usable name is typed.
        run("click 40 250", "key Backspace", "key Backspace", "key Backspace", "key Backspace", "type Road Trip", "click 110 250");
        Path m3u = music.resolve("Road Trip.m3u");
        assertTrue(Files.exists(m3u));

        // The first click on the b.wav row adds it to Road Trip, and the second takes it out
        // again.
        run("click 250 60");
        assertTrue(Files.readString(m3u).contains("\nb.wav\n"), Files.readString(m3u));
        run("click 250 60");
        assertFalse(Files.readString(m3u).contains("b.wav"));

        // Selects the night folder playlist and clicks owl; neither the m3u nor the file on disk
        // should change.
        run("click 50 85", "click 250 85");
        assertFalse(Files.readString(m3u).contains("owl"), "the folder playlist is locked");
        assertTrue(Files.exists(music.resolve("night/owl.wav")));
        run("click 420 250");
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.gui.screen(), "back to the settings");
    }

    /** Counts the playlists the editor wrote. */
    static final class MusicLibrarySupport {
        static long m3uCount(Path dir) throws Exception {
            // Walks subfolders too, and try-with-resources closes the stream.
            try (var files = Files.walk(dir)) {
                return files.filter(p -> p.toString().endsWith(".m3u")).count();
            }
        }
    }
}
