// Stand-in for Fabric API: an event keeps its listeners in the order they registered, and its
// invoker calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> EVENTS = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        synchronized (EVENTS) {
            EVENTS.add(this);
        }
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }

    /** Host side: a server that starts again in the same process starts with no listeners. */
    public static void clearAll() {
        synchronized (EVENTS) {
            for (Event<?> event : EVENTS) event.listeners.clear();
        }
    }
}
