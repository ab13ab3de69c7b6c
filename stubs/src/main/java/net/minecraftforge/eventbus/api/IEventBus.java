// Stand-in for Forge's event bus (stubs/). A listener gets the events of its own type: a typed lambda
// is recognised by the cast its body makes, as a method listener by its parameter.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private record Listener(EventPriority priority, Class<?> type, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(EventPriority.NORMAL, null, (Consumer<Event>) listener));
    }

    /** Registers each static {@code @SubscribeEvent} method of a class. */
    public void register(Class<?> subscriber) {
        // Only static methods are called, with a null receiver, unlike Forge, which also registers
        // an object's instance methods.
        for (Method m : subscriber.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            listeners.add(new Listener(sub.priority(), m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
                }
            }));
        }
    }

    public void post(Event event) {
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(Listener::priority));
        for (Listener l : sorted) {
            if (l.type() != null && !l.type().isInstance(event)) continue;
            try {
                l.action().accept(event);
            } catch (ClassCastException e) {
                // A typed lambda for another event refuses this one at its first cast.
                if (l.type() != null || e.getMessage() == null
                        || !e.getMessage().startsWith("class " + event.getClass().getName() + " cannot be cast")) throw e;
            }
        }
    }
}
