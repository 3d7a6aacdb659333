// Stand-in for Minecraft's EditBox (Minecraft): a one-line text field with cursor, length limit, hint and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259, KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263,
            KEY_HOME = 268, KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Host side: the grey text shown while the box is empty (null for none). */
    public Component getHint() {
        return hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
        cursor = Math.min(cursor, value.length());
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setCursorPosition(int pos) {
        cursor = Math.max(0, Math.min(value.length(), pos));
    }

    /** Inserts text at the cursor, cut to the length limit. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
        changed();
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return isVisible() && isFocused();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == '\u00a7' || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Modifiers are ignored, so this stub has no selection, clipboard, or word-wise moves and
        // deletes as Minecraft does; only these six keys act.
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_LEFT -> setCursorPosition(cursor - 1);
            case KEY_RIGHT -> setCursorPosition(cursor + 1);
            case KEY_HOME -> setCursorPosition(0);
            case KEY_END -> setCursorPosition(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Puts the cursor under the click.
        int textX = bordered ? getX() + 4 : getX();
        int chars = (int) ((mouseX - textX + Font.CHAR_WIDTH / 2.0) / Font.CHAR_WIDTH);
        setCursorPosition(firstShown() + chars);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isVisible() || button != 0) return false;
        boolean inside = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
        if (!inside) return false;
        setFocused(true);
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return isVisible() && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    /** Index of the first character shown, so the cursor always stays in view. */
    private int firstShown() {
        // The scroll start is recomputed from the cursor on each call rather than kept in a stored
        // scroll position as Minecraft does. For example, with a 100-wide bordered box, fit is 15,
        // so cursor 20 shows characters from index 5, and moving the cursor back to 10 jumps the
        // view to 0.
        int fit = Math.max(1, getInnerWidth() / Font.CHAR_WIDTH);
        return Math.max(0, cursor - fit);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.drawString(font, hint, textX, textY, 0xFF707070);
            return;
        }
        int first = firstShown();
        String shown = font.plainSubstrByWidth(value.substring(first), getInnerWidth());
        g.drawString(font, shown, textX, textY, textColor);
        // The cursor is drawn on every frame, whereas Minecraft makes it blink.
        if (isFocused()) {
            // The cursor: an underscore at the end of the text, a bar inside it.
            int cx = textX + font.width(value.substring(first, Math.min(cursor, first + shown.length())));
            // Minecraft also draws the bar at the end of the text once the text reaches its length
            // limit, whereas this stub always draws an underscore there.
            if (cursor >= value.length()) g.drawString(font, "_", cx, textY, textColor);
            else g.fill(cx, textY - 1, cx + 1, textY + 10, 0xFFD0D0D0);
        }
    }
}
