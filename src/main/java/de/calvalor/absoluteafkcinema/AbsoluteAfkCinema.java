/*
 * Starts the client side of the mod in a fixed order: it reads the options file, sets up the music
 * library from the same config folder, then runs the client setup. It finishes with one log line
 * whose wording depends on whether a perspective mod was found.
 */
package de.calvalor.absoluteafkcinema;

import com.mojang.logging.LogUtils;

import de.calvalor.absoluteafkcinema.client.ClientSetup;
import de.calvalor.absoluteafkcinema.client.compat.PerspectiveApiCompat;
import de.calvalor.absoluteafkcinema.client.music.MusicLibrary;

import java.nio.file.Path;

import org.slf4j.Logger;

public final class AbsoluteAfkCinema {

    public static final String MOD_ID = "absoluteafkcinema";
    public static final Logger LOGGER = LogUtils.getLogger();

    private AbsoluteAfkCinema() {
    }

    /** Loads the config and the music library, then sets up the client side. */
    public static void initClient(Path configDir) {
        AbsoluteAfkCinemaConfig.INSTANCE.load(configDir);
        MusicLibrary.INSTANCE.setUp(configDir);
        ClientSetup.init();

        // The suffix is appended only when PerspectiveApiCompat.present() is true, otherwise
        // nothing follows "ready".
        LOGGER.info("Absolute AFK Cinema ready{}",
                PerspectiveApiCompat.present()
                        ? " - a perspective mod is here, it will stand down while the camera runs" : "");
    }
}
