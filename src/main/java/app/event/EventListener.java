package app.event;

/**
 * Receives the events of one class from EventBus2. The class is given at construction; the
 * listener is attached with EventBus2.attachListener and detached with
 * EventBus2.detachListener.
 *
 * @param <T> the event class the listener handles
 */
public abstract class EventListener<T> {

    private final Class<T> eventClass;

    protected EventListener(Class<T> eventClass) {
        this.eventClass = eventClass;
    }

    public final Class<T> getEventClass() {
        return eventClass;
    }

    /**
     * Called for every dispatched event of the listener's class, on the dispatching thread.
     */
    public abstract void onEvent(T event);
}
