// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Plugins register listeners here; the host posts events to the listeners of the event's class. */
public class EventRegistration {
    private record Listener(Class<?> type, Consumer<Object> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> void registerEvent(Class<T> type, Consumer<T> action) {
        listeners.add(new Listener(type, (Consumer<Object>) action));
    }

    /** Runs every listener registered for {@code event}'s class. */
    public void post(Object event) {
        for (Listener l : listeners) if (l.type().isInstance(event)) l.action().accept(event);
    }
}
