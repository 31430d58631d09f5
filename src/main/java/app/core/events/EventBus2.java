package app.core.events;

import app.event.EventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The second event bus, for the app's launch, provisioning and UI events. Each attached
 * EventListener receives the dispatched events of exactly its event class, synchronously on the
 * dispatching thread, in the order the listeners were attached.
 */
public class EventBus2 {

    private static EventBus2 instance;

    private final CopyOnWriteArrayList<EventListener<?>> listeners = new CopyOnWriteArrayList<EventListener<?>>();

    private EventBus2() {
    }

    public static synchronized EventBus2 getInstance() {
        if (instance == null) {
            instance = new EventBus2();
        }
        return instance;
    }

    /**
     * Attaches the listener; attaching it again changes nothing, and null is ignored.
     */
    public void attachListener(EventListener<?> listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    /**
     * Detaches the listener; a listener that is not attached, or null, is ignored.
     */
    public void detachListener(EventListener<?> listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivers the event to the listeners of its class before returning. Every caller passes
     * mode 4; delivery is the same for any mode. Listeners attached or detached by a listener
     * take effect from the next event.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchEvent(Object event, int mode) {
        if (event == null) {
            return;
        }
        for (EventListener listener : listeners) {
            if (listener.getEventClass() == event.getClass()) {
                listener.onEvent(event);
            }
        }
    }
}
