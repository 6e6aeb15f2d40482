// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object's instance methods, or a class's static methods, annotated with @SubscribeEvent. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener);

    /** Returns whether the event was cancelled. */
    boolean post(Event event);
}
