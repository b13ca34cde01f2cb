// Stand-in for Minecraft's Window (class_1041): a real GLFW window with no graphics API, 854x480 at GUI scale 1.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public class class_1041 {
    public static final int WIDTH = 854, HEIGHT = 480;
    private final long handle;

    public class_1041() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialise GLFW");
        // No graphics context and no resizing, unlike Minecraft's OpenGL window.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft 1.21.10", 0, 0);
        if (handle == 0) throw new IllegalStateException("Unable to create the window");
    }

    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        return WIDTH;
    }

    public int method_4502() {
        return HEIGHT;
    }
}
