package app.core.subscriber;

import com.sollevel.events.OMEvent;

/**
 * Receives the events of one class from EventBus. A subscriber is registered with
 * EventBus.subscribe(eventClass, subscriber) and removed with EventBus.unsubscribe(subscriber).
 *
 * @param <T> the event class the subscriber handles
 */
public abstract class EventSubscriber<T extends OMEvent> {

    /**
     * Called for every event of the subscribed class, on the thread that broadcasts it (the main
     * thread for EventBus.broadcastOnMainThread).
     */
    public abstract void onEvent(T event);
}
