// Stand-in for NeoForge's ScreenEvent (NeoForge): game-bus events about a screen; Init.Post lets mods add widgets.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;

        protected Init(Screen screen, List<GuiEventListener> listeners) {
            super(screen);
            this.listeners = listeners;
        }

        /** The screen's current widgets (read-only; use addListener to add). */
        public List<GuiEventListener> getListenersList() {
            return Collections.unmodifiableList(listeners);
        }

        public void addListener(GuiEventListener listener) {
            getScreen().addEventWidget(listener);
        }

        /** Posted after the screen has built its widgets (first open, resize and rebuild). */
        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> listeners) {
                super(screen, listeners);
            }
        }
    }
}
