// Stand-in for the optional Perspective API mod (stubs/): one switch.
package io.github.leawind.perspectiveapi.api;

public final class PerspectiveAPI {
    private static boolean enabled = true;

    private PerspectiveAPI() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean on) { enabled = on; }
}
