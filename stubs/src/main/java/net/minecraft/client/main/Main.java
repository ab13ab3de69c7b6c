// The stand-in launcher (stubs/): does the host's part and no more. It boots the mods on the class
// path as Fabric or as Forge (client or server dist), builds the world, runs the tick/frame loop and
// reads the player's devices as typed commands on stdin ("help" lists them).
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Main {
    private static final long WINDOW = 1L;
    private static Minecraft mc;

    private Main() {}

    public static void main(String[] args) throws Exception {
        String loader = "fabric";
        Dist dist = Dist.CLIENT;
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--loader" -> loader = args[i + 1];
                case "--dist" -> dist = args[i + 1].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (boot(loader, dist, gameDir) == null) return;
        System.out.println("Game running. Type commands, \"help\" for the list.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.trim().equals("quit")) break;
            try {
                String out = command(line.trim());
                if (!out.isEmpty()) System.out.println(out);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** Loads the mods the way the loader would and joins the world; null on a dedicated server. */
    public static Minecraft boot(String loader, Dist dist, Path gameDir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(gameDir);
        if (dist == Dist.DEDICATED_SERVER) {
            FMLEnvironment.dist = dist;
            FMLPaths.setGameDir(gameDir);
            loadForge(dist);
            return null;
        }
        mc = new Minecraft();
        if (loader.equals("forge")) {
            FMLEnvironment.dist = dist;
            FMLPaths.setGameDir(gameDir);
            loadForge(dist);
        } else {
            new FabricLoader(gameDir);
            loadFabric();
        }
        mc.player = new LocalPlayer(null, Vec3.ZERO);
        mc.level = World.build(Level.OVERWORLD, mc.player);
        mc.getMusicManager().startPlaying();
        return mc;
    }

    private static void loadFabric() throws Exception {
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only "client" entrypoints run here, while Fabric runs the "main" entrypoints of
            // every mod before them.
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has("client")) continue;
            // Each entry is taken as a plain class name with a no-argument constructor; Fabric
            // also accepts object entries with an adapter and the Class::member form.
            for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        }
    }

    /** Finds @Mod and @Mod.EventBusSubscriber classes in every mod (a root with META-INF/mods.toml). */
    private static void loadForge(Dist dist) throws Exception {
        List<FMLJavaModLoadingContext> contexts = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            for (ClassNode node : classesOf(url)) {
                AnnotationNode mod = annotation(node, "Lnet/minecraftforge/fml/common/Mod;");
                AnnotationNode subscriber = annotation(node, "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");
                if (mod != null) {
                    FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
                    Class.forName(node.name.replace('/', '.')).getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                    contexts.add(context);
                }
                if (subscriber != null && forDist(subscriber, dist)) {
                    // Every subscriber goes on the game bus here, even one whose bus value is MOD,
                    // which Forge would put on its mod's event bus instead.
                    MinecraftForge.EVENT_BUS.register(Class.forName(node.name.replace('/', '.')));
                }
            }
        }
        // Of the mod-bus events, only key mapping registration is posted here; Forge also posts
        // setup events such as FMLCommonSetupEvent and FMLClientSetupEvent.
        if (dist == Dist.CLIENT) {
            for (FMLJavaModLoadingContext context : contexts) {
                context.getModEventBus().post(new RegisterKeyMappingsEvent(mc.options));
            }
        }
    }

    private static List<ClassNode> classesOf(URL modsToml) throws Exception {
        List<ClassNode> out = new ArrayList<>();
        if (modsToml.openConnection() instanceof JarURLConnection jar) {
            try (JarFile file = jar.getJarFile()) {
                for (var entry : Collections.list(file.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = file.getInputStream(entry)) {
                            out.add(node(in));
                        }
                    }
                }
            }
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(p)) {
                        out.add(node(in));
                    }
                }
            }
        }
        return out;
    }

    private static ClassNode node(InputStream in) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        return node;
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations == null) return null;
        return node.visibleAnnotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    /** Whether a subscriber's dists (all by default) include this one. */
    private static boolean forDist(AnnotationNode subscriber, Dist dist) {
        for (int i = 0; subscriber.values != null && i < subscriber.values.size(); i += 2) {
            if (subscriber.values.get(i).equals("value")) {
                return ((List<?>) subscriber.values.get(i + 1)).stream().anyMatch(v -> ((String[]) v)[1].equals(dist.name()));
            }
        }
        return true;
    }

    /** One tick of the game clock: the client tick, then one frame. */
    public static void tick() {
        Util.advance(50);
        mc.tick();
        // Exactly one frame follows each tick here, always at partial tick 1; Minecraft renders
        // frames at its own rate, with partial ticks between 0 and 1.
        mc.gameRenderer.render(1.0F);
    }

    /** Runs one typed command and gives back what it prints. */
    public static String command(String line) throws RuntimeException {
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "tick" -> ticks(Integer.parseInt(a[1]));
                case "wait" -> ticks(a[1].endsWith("s") ? Integer.parseInt(a[1].replace("s", "")) * 20 : Integer.parseInt(a[1]));
                case "key" -> {
                    key(a[1], KeyboardHandler.PRESS);
                    key(a[1], KeyboardHandler.RELEASE);
                }
                case "hold" -> key(a[1], KeyboardHandler.PRESS);
                case "release" -> key(a[1], KeyboardHandler.RELEASE);
                case "move" -> mc.mouseHandler.onMove(WINDOW, Double.parseDouble(a[1]) * 2, Double.parseDouble(a[2]) * 2);
                case "click" -> {
                    int button = a.length > 1 && a[1].equals("right") ? 1 : 0;
                    int at = a.length > 1 && (a[1].equals("right") || a[1].equals("left")) ? 2 : 1;
                    if (a.length > at + 1) command("move " + a[at] + " " + a[at + 1]);
                    mc.mouseHandler.onButton(WINDOW, button, KeyboardHandler.PRESS, 0);
                    mc.mouseHandler.onButton(WINDOW, button, KeyboardHandler.RELEASE, 0);
                }
                case "drag" -> {
                    command("move " + a[1] + " " + a[2]);
                    mc.mouseHandler.onButton(WINDOW, 0, KeyboardHandler.PRESS, 0);
                    command("move " + a[3] + " " + a[4]);
                    mc.mouseHandler.onButton(WINDOW, 0, KeyboardHandler.RELEASE, 0);
                }
                case "scroll" -> mc.mouseHandler.onScroll(WINDOW, 0, Double.parseDouble(a[1]));
                case "type" -> line.substring(5).chars().forEach(c -> mc.keyboardHandler.charTyped(WINDOW, (char) c));
                case "time" -> mc.level.setDayTime(Long.parseLong(a[1]));
                case "tp" -> mc.player.teleport(mc.level, new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
                case "hurt" -> mc.player.hurt(a.length > 1 ? Float.parseFloat(a[1]) : 1);
                case "dim" -> dimension(a[1]);
                case "focus" -> mc.setWindowActive(a[1].equals("on"));
                case "inventory" -> mc.gui.setScreen(new InventoryScreen(mc.player));
                case "config" -> {
                    ConfigScreenHandler.ConfigScreenFactory factory = ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class);
                    if (factory == null) return "No config screen registered";
                    mc.gui.setScreen(factory.screenFunction().apply(mc, mc.gui.screen()));
                }
                case "state" -> {
                    return state();
                }
                case "png" -> {
                    Path file = Path.of(a[1]);
                    ImageIO.write(mc.gameRenderer.lastFrame().toImage(), "png", file.toFile());
                    return "Saved " + file.toAbsolutePath();
                }
                case "help" -> {
                    return """
                            tick N | wait N | wait Ns        advance N ticks, or N seconds
                            key K | hold K | release K       keys by name: A..Z, Escape, Enter, Backspace, F1, Space
                            move X Y | click [left|right] [X Y] | drag X1 Y1 X2 Y2 | scroll N   (GUI coordinates)
                            type TEXT                         typed into the focused box
                            time T | tp X Y Z | hurt [N] | dim overworld|nether|end | focus on|off
                            inventory | config                open the inventory, or the Mods list's config screen
                            state | png FILE | quit""";
                }
                default -> {
                    return "Unknown command, try help";
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.toString(), e);
        }
        return "";
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    private static void key(String name, int action) {
        int code = switch (name.toLowerCase(Locale.ROOT)) {
            case "escape" -> 256;
            case "enter" -> 257;
            case "backspace" -> 259;
            case "space" -> 32;
            case "f1" -> 290;
            default -> {
                if (name.length() != 1) throw new IllegalArgumentException("Unknown key " + name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
        // Scancode and modifiers are always 0 here, so Shift or Ctrl can never be held, while a
        // real window reports both.
        mc.keyboardHandler.keyPress(WINDOW, action, new KeyEvent(code, 0, 0));
    }

    private static void dimension(String name) {
        ResourceKey<Level> key = switch (name) {
            case "nether" -> Level.NETHER;
            case "end" -> Level.END;
            default -> Level.OVERWORLD;
        };
        mc.level = World.build(key, mc.player);
    }

    /** What the mod changes that a player would see or hear. */
    public static String state() {
        Camera camera = mc.gameRenderer.getMainCamera();
        Screen screen = mc.gui.screen();
        return String.format(Locale.ROOT, """
                camera %s yaw %.1f pitch %.1f roll %.1f | fov %.1f | %s
                hud hidden %s | chat drawn %s | screen %s
                player %s in %s at time %d
                sounds %s""",
                camera.position(), camera.yRot(), camera.xRot(), camera.roll(), mc.gameRenderer.lastFov(),
                mc.options.getCameraType(), mc.gui.hud.isHidden(), mc.gui.chatDrawn(),
                screen == null ? "none" : screen.getClass().getSimpleName(),
                mc.player.position(), mc.level.dimension().location(), mc.level.getOverworldClockTime(),
                mc.getSoundManager().describePlaying());
    }
}
