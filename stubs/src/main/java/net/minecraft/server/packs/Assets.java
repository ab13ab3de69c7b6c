// Stand-in for Minecraft's resource manager (stubs/): assets/<namespace>/ folders on the class path.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Assets {
    private Assets() {}

    /** Every namespace with an assets/ folder, from class path folders and jars alike. */
    public static Set<String> namespaces() {
        Set<String> out = new TreeSet<>();
        try {
            Enumeration<URL> roots = Assets.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(url.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(d -> out.add(d.getFileName().toString()));
                    }
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = jar.getJarFile()) {
                        file.stream().map(e -> e.getName().split("/"))
                                .filter(p -> p.length > 2 && p[0].equals("assets")).forEach(p -> out.add(p[1]));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the assets", e);
        }
        return out;
    }

    /** An asset of a namespace, or null when there is none. */
    public static InputStream open(String namespace, String path) {
        return Assets.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path);
    }
}
