// Stand-in for the Forge API so the mod can run here: an event bus (the Forge bus or a mod's bus).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds the @SubscribeEvent static methods of a class. */
    void register(Object target);

    /** @return whether the event was canceled */
    boolean post(Event event);
}
