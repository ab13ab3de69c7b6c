// Stand-in for Blaze3D (stubs/): the host's "open in file manager" only logs the path it was given.
package com.mojang.blaze3d;

import java.nio.file.Path;

import org.slf4j.LoggerFactory;

public final class Blaze3D {
    private Blaze3D() {}

    public static void openPath(Path path) {
        LoggerFactory.getLogger("Blaze3D").info("Opening {} in the file manager", path);
    }
}
