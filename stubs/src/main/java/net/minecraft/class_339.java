// Stand-in for Minecraft's ClickableWidget (class_339): a labelled box that takes the clicks inside it.
package net.minecraft;

public abstract class class_339 {
    protected final int x, y, width, height;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        // Any button counts here; Minecraft's widget also needs to be active and visible and the
        // left button, and plays a click sound.
        if (!contains(click.comp_4798(), click.comp_4799())) return false;
        onClick(click);
        return true;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    protected abstract void onClick(class_11909 click);

    protected boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    protected void render(class_332 context, int mouseX, int mouseY) {
        context.method_25294(x, y, x + width, y + height, contains(mouseX, mouseY) ? 0xFF707070 : 0xFF505050);
        class_327 tr = class_310.method_1551().field_1772;
        String text = message.string();
        context.method_25303(tr, text, x + (width - tr.method_1727(text)) / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
