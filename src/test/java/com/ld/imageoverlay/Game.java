package com.ld.imageoverlay;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFWNativeX11;

/**
 * Starts the game stand-in with the mod in this JVM (one JVM a test class) and drives its window
 * with xdotool, as a player would.
 */
final class Game {
    static final Path DIR = Path.of("config", "CustomOverlay");
    private static String window;
    private static Process shell;
    private static BufferedReader shellOut;

    /** Empties config/ and screenshots/, for the test to put its files in DIR before {@link #start()}. */
    static void clear() throws Exception {
        for (Path root : List.of(Path.of("config"), Path.of("screenshots"))) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(DIR.resolve("sounds"));
    }

    static void png(String name, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", DIR.resolve(name).toFile());
    }

    /** Runs the start on its own thread and waits until the mod has synced and saved its folders. */
    static void start() throws Exception {
        // One shell, started before any sound plays, runs every xdotool: a process that the JVM starts while
        // ALSA starts pv for a sound line can inherit the JVM's spawn pipe, and the spawn then never returns.
        shell = new ProcessBuilder("bash").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        shellOut = new BufferedReader(new InputStreamReader(shell.getInputStream()));
        File saved = DIR.resolve("sounds.json").toFile();
        long before = saved.lastModified();
        Thread game = new Thread(() -> {
            try { Main.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); }
        }, "Render thread");
        game.setDaemon(true);
        game.start();
        if (!waitFor(() -> saved.lastModified() != before)) throw new IllegalStateException("no start");
        Thread.sleep(300);
        window = Long.toString(GLFWNativeX11.glfwGetX11Window(class_310.method_1551().method_22683().method_4490()));
        xdotool("windowfocus", "--sync", window);
    }

    /** Holds the key down over a few ticks, then lets it go. */
    static void key(String keysym) throws Exception {
        xdotool("keydown", keysym, "sleep", "0.15", "keyup", keysym);
    }

    static void click(int x, int y) throws Exception {
        xdotool("mousemove", "--window", window, "" + x, "" + y, "click", "1");
    }

    static void drag(int x, int y, int dx, int dy) throws Exception {
        xdotool("mousemove", "--window", window, "" + x, "" + y, "mousedown", "1",
                "mousemove", "--window", window, "" + (x + dx), "" + (y + dy), "mouseup", "1");
    }

    /** Presses F2 and reads the frame it saves. */
    static BufferedImage screenshot() throws Exception {
        File dir = new File("screenshots");
        int before = dir.exists() ? dir.list().length : 0;
        key("F2");
        waitFor(() -> dir.list() != null && dir.list().length > before);
        Thread.sleep(200);
        File[] files = dir.listFiles();
        return ImageIO.read(Stream.of(files).max(Comparator.naturalOrder()).orElseThrow());
    }

    static Object screen() {
        return class_310.method_1551().field_1755;
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    private static void xdotool(String... args) throws Exception {
        shell.getOutputStream().write(("xdotool " + String.join(" ", args) + "; echo $?\n").getBytes());
        shell.getOutputStream().flush();
        if (!"0".equals(shellOut.readLine())) throw new IllegalStateException("xdotool failed");
        // The game loop handles the input on its next frames.
        Thread.sleep(200);
    }
}
