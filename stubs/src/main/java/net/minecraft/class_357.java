// Stand-in for Minecraft's SliderWidget (class_357): a value from 0 to 1, set by clicking or dragging along it.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    protected void onClick(class_11909 click) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        setValueFromMouse(click.comp_4798());
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        field_22753 = Math.max(0, Math.min(1, (mouseX - (x + 4)) / (width - 8)));
        // Applies the value even when it did not change; Minecraft's slider calls applyValue only
        // on a change.
        method_25344();
        method_25346();
    }

    @Override
    protected void render(class_332 context, int mouseX, int mouseY) {
        super.render(context, mouseX, mouseY);
        int handleX = x + (int) (field_22753 * (width - 8));
        context.method_25294(handleX, y, handleX + 8, y + height, 0xFFC0C0C0);
    }
}
