// Stand-in for Forge's ScreenEvent.Init.Post: a screen has set up its widgets.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /**
     * Unlike Forge's Init, which also lists and removes widgets, this only adds.
     */
    public static class Init extends ScreenEvent {
        protected Init(Screen screen) { super(screen); }

        public void addListener(AbstractWidget widget) { getScreen().m_142416_(widget); }

        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }
}
