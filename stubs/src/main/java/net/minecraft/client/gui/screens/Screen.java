// Stand-in for Minecraft's Screen (Minecraft): widget list, focus, input routing, layout and the init event.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable {
    public static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out at the given GUI-scaled size; the first call builds it, later ones rebuild. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            initialized = true;
            init();
            // Only the Post event is fired here, whereas NeoForge also fires ScreenEvent.Init.Pre
            // before init().
            postInit();
        } else {
            rebuildWidgets();
        }
    }

    protected void init() {
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
        postInit();
    }

    private void postInit() {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children));
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Adds a listener from outside (screen events): drawn too when it is Renderable. */
    public void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.add(r);
        children.add(listener);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Dims whatever is behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This stub draws one flat fill, whereas Minecraft draws a darkening gradient or a blurred
        // background here.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /** The topmost child under the cursor (the last one added is drawn on top). */
    private GuiEventListener childAt(double mouseX, double mouseY) {
        // The search starts from the last child added, whereas Minecraft searches from the first,
        // so overlapping widgets can resolve differently. Clicks in Minecraft also go to each
        // child in order until one accepts, while here only this one child is tried.
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).isMouseOver(mouseX, mouseY)) return children.get(i);
        }
        return null;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        GuiEventListener target = childAt(mouseX, mouseY);
        if (target != null && target.mouseClicked(mouseX, mouseY, button)) {
            // The click may have switched screens or rebuilt this one; only focus a widget still here.
            if (children.contains(target)) setFocused(target);
            return true;
        }
        setFocused(null);
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        GuiEventListener target = childAt(mouseX, mouseY);
        return target != null && target.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Nothing moves focus here, whereas Minecraft moves focus with Tab and the arrow keys when
        // the focused child does not take the key.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }
}
