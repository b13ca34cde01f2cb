// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture holding its image.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    final class_1011 image;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
    }
}
