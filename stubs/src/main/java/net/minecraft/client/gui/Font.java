// Stand-in for Minecraft's client Font (Minecraft): fixed-width text metrics for headless screens.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every visible character is this wide; section-sign colour codes take no room. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            w += CHAR_WIDTH;
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest prefix of text that fits in maxWidth (colour codes are kept). */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            if (w + CHAR_WIDTH > maxWidth) return text.substring(0, i);
            w += CHAR_WIDTH;
        }
        return text;
    }

    /** The text without its section-sign formatting codes. */
    public static String strip(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else out.append(text.charAt(i));
        }
        return out.toString();
    }
}
