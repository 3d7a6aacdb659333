package com.evtetor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Shared look of the rebirth screens: a 500 px pixel-art panel with a title plate,
 * inset sections, cards, an emblem and a segmented progress bar, plus the matching
 * button and text field. Everything is drawn with plain fills.
 */
public final class RebirthUi {
    private static final int PANEL_W = 500;
    /** The title plate sits above the panel's top edge. */
    private static final int TITLE_H = 16;
    /** Title plate plus panel never grow past this; taller screens centre them. */
    private static final int MAX_BLOCK = 356;

    // palette - the text colours match the ones the screens draw with
    private static final int GOLD = 0xFFE0B66D;
    private static final int TEXT = 0xFFF1E2BE;
    private static final int EDGE = 0xFF0E0A08;
    private static final int BRONZE = 0xFF8A6F45;
    private static final int LINE = 0xFF4A3A2A;
    private static final int BODY = 0xF21C1612;
    private static final int INSET = 0xE0120E0B;
    private static final int CARD = 0xFF241C16;
    private static final int CARD_HOVER = 0xFF3A2D22;
    private static final int FIELD = 0xFF120D0A;

    private RebirthUi() {
    }

    // ---- layout ----

    /** Left x of the 500 px panel, centred (never off the left edge). */
    public static int panelX(int width) {
        return Math.max(0, (width - PANEL_W) / 2);
    }

    private static int blockHeight(int height) {
        return Math.min(height - 8, MAX_BLOCK);
    }

    private static int blockTop(int height) {
        return (height - blockHeight(height)) / 2;
    }

    public static int panelTop(int height) {
        return blockTop(height) + TITLE_H;
    }

    public static int panelBottom(int height) {
        return blockTop(height) + blockHeight(height);
    }

    public static int panelHeight(int height) {
        return panelBottom(height) - panelTop(height);
    }

    // ---- drawing ----

    /** Dims the world behind the menu. */
    public static void drawBackdrop(GuiGraphics g, int width, int height) {
        g.fill(0, 0, width, height, 0x90000000);
    }

    /** Dark body, bronze bevel, black outline and gold corner studs. */
    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, EDGE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BRONZE);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, BODY);
        stud(g, x + 2, y + 2);
        stud(g, x + w - 4, y + 2);
        stud(g, x + 2, y + h - 4);
        stud(g, x + w - 4, y + h - 4);
    }

    private static void stud(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 2, y + 2, GOLD);
    }

    /** Title plate centred on the panel's top edge, text in gold. */
    public static void drawTitle(GuiGraphics g, Font font, int x, int y, int w, String text) {
        int pw = Math.min(w, font.width(text) + 24);
        int px = x + (w - pw) / 2;
        g.fill(px, y - TITLE_H + 1, px + pw, y + 1, EDGE);
        g.fill(px + 1, y - TITLE_H + 2, px + pw - 1, y + 1, BRONZE);
        g.fill(px + 2, y - TITLE_H + 3, px + pw - 2, y + 1, BODY);
        g.drawCenteredString(font, text, x + w / 2, y - TITLE_H + 5, GOLD);
    }

    /** Recessed area inside a panel. */
    public static void drawSection(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, LINE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, INSET);
    }

    /** List row: accent strip on the left, frame lights up in the accent on hover. */
    public static void drawCard(GuiGraphics g, int x, int y, int w, int h, boolean hover, int accent) {
        g.fill(x, y, x + w, y + h, hover ? accent : LINE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hover ? CARD_HOVER : CARD);
        g.fill(x + 1, y + 1, x + 3, y + h - 1, accent);
    }

    /** Gold diamond with a dark core and a gold heart, size px square. */
    public static void drawEmblem(GuiGraphics g, int x, int y, int size) {
        int cx = x + size / 2, cy = y + size / 2;
        diamond(g, cx, cy, size / 2, GOLD);
        diamond(g, cx, cy, size / 2 - 3, EDGE);
        diamond(g, cx, cy, size / 4, GOLD);
    }

    /** Filled diamond drawn as 2 px rows. */
    private static void diamond(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy < r; dy += 2) {
            int half = r - Math.abs(dy + 1);
            if (half > 0) g.fill(cx - half, cy + dy, cx + half, cy + dy + 2, color);
        }
    }

    /** Progress bar split into 7 px segments; fraction is clamped to 0..1. */
    public static void drawSegmentBar(GuiGraphics g, int x, int y, int w, int h, float fraction, int color) {
        float f = Float.isNaN(fraction) ? 0 : Math.max(0, Math.min(1, fraction));
        g.fill(x, y, x + w, y + h, LINE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, FIELD);
        int filled = Math.round((w - 2) * f);
        for (int sx = 0; sx < filled; sx += 8) {
            g.fill(x + 1 + sx, y + 1, x + 1 + Math.min(filled, sx + 7), y + h - 1, color);
        }
    }

    // ---- widgets ----

    /** Flat pixel button; an inactive one reads as the selected tab. */
    public static class PixelButton extends Button {
        public PixelButton(int x, int y, int w, int h, Component message, Button.OnPress onPress) {
            super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY();
            boolean selected = !active;
            g.fill(x, y, x + width, y + height, selected || isHovered() ? GOLD : BRONZE);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1,
                    selected ? 0xFF4A3820 : isHovered() ? CARD_HOVER : CARD);
            Font font = Minecraft.getInstance().font;
            String text = font.plainSubstrByWidth(getMessage().getString(), width - 4);
            g.drawCenteredString(font, text, x + width / 2, y + (height - 8) / 2, selected ? GOLD : TEXT);
        }
    }

    /** Text field in a pixel frame that turns gold while focused. */
    public static class PixelEditBox extends EditBox {
        public PixelEditBox(Font font, int x, int y, int w, int h, Component message) {
            super(font, x, y, w, h, message);
            setBordered(false);
            setTextColor(TEXT);
        }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = width;
            g.fill(x, y, x + w, y + height, isFocused() ? GOLD : BRONZE);
            g.fill(x + 1, y + 1, x + w - 1, y + height - 1, FIELD);
            // The unbordered vanilla text and cursor are drawn inset inside the frame.
            setX(x + 4);
            setY(y + (height - 8) / 2);
            width = w - 8;
            try {
                super.renderWidget(g, mouseX, mouseY, partialTick);
            } finally {
                setX(x);
                setY(y);
                width = w;
            }
        }
    }
}
