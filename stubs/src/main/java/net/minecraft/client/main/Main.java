// Stand-in for the game's start (Minecraft's net.minecraft.client.main.Main, with the Fabric loader's part): makes
// the client and its window, calls each client entrypoint named in a fabric.mod.json on the classpath, fires
// CLIENT_STARTED, then runs the game loop until the window closes. F2 saves the frame under screenshots/.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final long TICK_NANOS = 50_000_000L;
    private static volatile BufferedImage frame;
    private static double mouseX, mouseY;
    private static int heldButton = -1;

    public static void main(String[] args) throws Exception {
        class_310 client = new class_310();
        long handle = client.method_22683().method_4490();

        Enumeration<URL> modFiles = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (modFiles.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(modFiles.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                LOGGER.info("Initializing mod {}", mod.get("id").getAsString());
                for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                            .onInitializeClient();
                }
            }
        }
        ClientLifecycleEvents.CLIENT_STARTED.listeners.forEach(listener -> listener.onClientStarted(client));

        GLFW.glfwSetKeyCallback(handle, (window, key, scancode, action, modifiers) -> {
            // Releases and repeats are dropped; Minecraft also passes repeats to the open screen
            // and releases to key bindings.
            if (action != GLFW.GLFW_PRESS) return;
            class_437 screen = client.field_1755;
            if (key == GLFW.GLFW_KEY_F2) saveScreenshot();
            else if (screen != null) screen.method_25404(new class_11908(key, scancode, modifiers));
            else KeyBindingHelper.BINDINGS.stream().filter(binding -> binding.code == key).forEach(class_304::press);
        });
        GLFW.glfwSetCursorPosCallback(handle, (window, x, y) -> {
            class_437 screen = client.field_1755;
            if (screen != null && heldButton >= 0)
                screen.method_25403(new class_11909(x, y, heldButton), x - mouseX, y - mouseY);
            mouseX = x;
            mouseY = y;
        });
        GLFW.glfwSetMouseButtonCallback(handle, (window, button, action, modifiers) -> {
            class_437 screen = client.field_1755;
            class_11909 click = new class_11909(mouseX, mouseY, button);
            heldButton = action == GLFW.GLFW_PRESS ? button : -1;
            if (screen == null) return;
            if (action == GLFW.GLFW_PRESS) screen.method_25402(click, false);
            else screen.method_25406(click);
        });
        GLFW.glfwSetScrollCallback(handle, (window, horizontal, vertical) -> {
            if (client.field_1755 != null) client.field_1755.method_25401(mouseX, mouseY, horizontal, vertical);
        });

        class_9779 tickCounter = new class_9779();
        long nextTick = System.nanoTime();
        while (!GLFW.glfwWindowShouldClose(handle)) {
            GLFW.glfwPollEvents();
            // Runs every tick owed since the last frame with no limit; Minecraft runs at most 10
            // ticks a frame.
            for (; System.nanoTime() >= nextTick; nextTick += TICK_NANOS)
                ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.onEndTick(client));

            class_332 context = new class_332(class_1041.WIDTH, class_1041.HEIGHT);
            context.method_25294(0, 0, class_1041.WIDTH, class_1041.HEIGHT, 0xFF202020);
            HudElementRegistry.ELEMENTS.values().forEach(element -> element.render(context, tickCounter));
            if (client.field_1755 != null) client.field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0);
            // The frame is kept only for F2 and never shown in the window, unlike Minecraft, which
            // presents each frame.
            frame = context.image;
            Thread.sleep(10);
        }
        GLFW.glfwTerminate();
    }

    private static void saveScreenshot() {
        File file = new File("screenshots",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS")) + ".png");
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(frame, "png", file);
            LOGGER.info("Saved screenshot as {}", file);
        } catch (IOException e) {
            LOGGER.error("Couldn't save screenshot", e);
        }
    }
}
