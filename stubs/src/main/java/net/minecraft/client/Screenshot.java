// Stand-in for the host's Screenshot.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;

/** Saves the render target as a PNG under screenshots/; nothing is drawn, so the picture is black. */
public class Screenshot {
    public static void m_92295_(File gameDir, String name, RenderTarget target, Consumer<Component> result) {
        File file = new File(new File(gameDir, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(Math.max(1, target.f_83915_), Math.max(1, target.f_83916_),
                    BufferedImage.TYPE_INT_RGB);
            ImageIO.write(image, "png", file);
            result.accept(Component.m_237110_("screenshot.success", file.getName()));
        } catch (Exception e) {
            result.accept(Component.m_237110_("screenshot.failure", e.getMessage()));
        }
    }
}
