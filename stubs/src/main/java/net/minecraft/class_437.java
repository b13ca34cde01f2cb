// Stand-in for Minecraft's Screen (class_437): its widgets, and the input handling a screen falls back to.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 dragged;

    protected class_437(class_2561 title) {}

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    protected void method_37067() {
        children.clear();
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : children) widget.render(context, mouseX, mouseY);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        // A copy, as a button may rebuild the widgets while it is pressed.
        for (class_339 widget : List.copyOf(children)) {
            if (widget.method_25402(click, doubled)) {
                dragged = widget;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return dragged != null && dragged.method_25403(click, deltaX, deltaY);
    }

    public boolean method_25406(class_11909 click) {
        // Ends the drag only; Minecraft also passes the release to the hovered widget.
        dragged = null;
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Ignores scrolling; Minecraft passes it to the hovered widget.
        return false;
    }

    public boolean method_25404(class_11908 input) {
        // Only Escape is handled; Minecraft also moves focus with Tab and arrows.
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }
}
