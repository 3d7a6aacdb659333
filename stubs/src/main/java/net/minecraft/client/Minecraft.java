// Stand-in for the Minecraft client (Minecraft): the open screen, GUI scale and client-side player, headless.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public final Font font = new Font();
    /** The client-side player; the host sets it. */
    public Player player;
    public final Options options = new Options();
    private final Window window = new Window();
    private final SkinManager skinManager = new SkinManager();

    private Minecraft() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        window.setResizeListener(this::resizeDisplay);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /** Closes the old screen, then opens the new one at the current GUI-scaled size; null just closes. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Recomputes the GUI scale from the window and the option, and lays the open screen out again. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        if (screen != null) screen.tick();
    }
}
