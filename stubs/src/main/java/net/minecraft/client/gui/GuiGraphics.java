// Stand-in for Minecraft's GuiGraphics (Minecraft): records what a frame draws instead of rasterising it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One recorded draw: kind is fill, text, tooltip or blit; x2/y2 are exclusive for rectangles. */
    public record Op(String kind, int x, int y, int x2, int y2, int color, String text, ResourceLocation texture) {
        public String plain() {
            return text == null ? "" : Font.strip(text);
        }

        @Override
        public String toString() {
            return switch (kind) {
                case "fill" -> String.format("fill    [%d,%d..%d,%d] #%08X", x, y, x2, y2, color);
                case "blit" -> String.format("blit    [%d,%d..%d,%d] %s", x, y, x2, y2, texture);
                default -> String.format("%-7s (%d,%d) #%08X \"%s\"", kind, x, y, color, plain());
            };
        }
    }

    private final List<Op> ops = new ArrayList<>();

    public List<Op> ops() {
        return ops;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null, null));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        ops.add(new Op("text", x, y, x + font.width(text), y + font.lineHeight, color, text, null));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // Drawn beside the cursor, as the game does.
        int x = mouseX + 12, y = mouseY - 12;
        ops.add(new Op("tooltip", x, y, x + font.width(text), y + font.lineHeight, 0xFFFFFFFF, text.getString(), null));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        // This stub records only the target rectangle and the texture and ignores u, v and the
        // texture size, whereas Minecraft samples that region of the texture.
        ops.add(new Op("blit", x, y, x + width, y + height, 0xFFFFFFFF, null, texture));
    }
}
