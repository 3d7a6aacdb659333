// Stand-in for Tensura's Status Menu screen (Tensura): a panel with page tabs in two columns near the centre.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.gui.screens.Screen;

public class MainScreen extends Screen {
    private static final String[] LEFT_TABS = {"status", "skills", "magic"};
    private static final String[] RIGHT_TABS = {"races", "settings"};
    private static final int PANEL_W = 256, PANEL_H = 166, TAB = 20;

    private String page = "status";

    public MainScreen() {
        super(Component.literal("Status Menu"));
    }

    private int left() {
        return (width - PANEL_W) / 2;
    }

    private int top() {
        return (height - PANEL_H) / 2;
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/status/" + name + ".png");
    }

    @Override
    protected void init() {
        int cx = width / 2;
        // The character portrait: a large slot, not a tab.
        addRenderableWidget(new SimpleButton(left() + 10, top() + 30, 56, 84, texture("portrait"),
                Component.empty(), Component.literal("Your character"), b -> openPage("status")));
        for (int i = 0; i < LEFT_TABS.length; i++) tab(LEFT_TABS[i], cx - 26 - TAB, top() + 8 + i * (TAB + 2));
        for (int i = 0; i < RIGHT_TABS.length; i++) tab(RIGHT_TABS[i], cx + 26, top() + 8 + i * (TAB + 2));
    }

    private void tab(String name, int x, int y) {
        SimpleButton b = addRenderableWidget(new SimpleButton(x, y, TAB, TAB, texture("tab_" + name),
                Component.empty(), Component.literal(title(name)), btn -> openPage(name)));
        b.active = !name.equals(page);
    }

    private void openPage(String name) {
        page = name;
        rebuildWidgets();
    }

    private static String title(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(left(), top(), left() + PANEL_W, top() + PANEL_H, 0xFF2B2B3A);
        g.fill(left() + 1, top() + 1, left() + PANEL_W - 1, top() + PANEL_H - 1, 0xFF3E3E55);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, top() - 12, 0xFFFFFFFF);
        g.drawString(font, title(page), left() + 74, top() + 76, 0xFFE0E0E0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
