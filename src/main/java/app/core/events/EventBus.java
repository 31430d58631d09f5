package app.core.events;

import android.os.Handler;
import android.os.Looper;

import app.core.subscriber.EventSubscriber;

import com.sollevel.events.OMEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus. A subscriber registers for one event class and receives every event of
 * exactly that class (not of its subclasses), in the order the subscribers registered.
 * broadcast delivers on the calling thread before it returns; broadcastOnMainThread delivers
 * later on the main thread. A subscriber may unsubscribe itself while it handles an event.
 */
public class EventBus {

    private static EventBus instance;

    private final Map<Class<?>, CopyOnWriteArrayList<EventSubscriber<?>>> subscribers =
            new HashMap<Class<?>, CopyOnWriteArrayList<EventSubscriber<?>>>();

    private EventBus() {
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Registers the subscriber for the events of eventClass. Registering it again for the same
     * class changes nothing; a null class or subscriber is ignored.
     */
    public synchronized <T extends OMEvent> void subscribe(Class<T> eventClass, EventSubscriber<? super T> subscriber) {
        if (eventClass == null || subscriber == null) {
            return;
        }
        CopyOnWriteArrayList<EventSubscriber<?>> list = subscribers.get(eventClass);
        if (list == null) {
            list = new CopyOnWriteArrayList<EventSubscriber<?>>();
            subscribers.put(eventClass, list);
        }
        list.addIfAbsent(subscriber);
    }

    /**
     * Removes the subscriber from every event class it was registered for.
     */
    public synchronized void unsubscribe(EventSubscriber<?> subscriber) {
        if (subscriber == null) {
            return;
        }
        for (List<EventSubscriber<?>> list : subscribers.values()) {
            list.remove(subscriber);
        }
    }

    /**
     * Delivers the event to the subscribers of its class on the calling thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void broadcast(OMEvent event) {
        if (event == null) {
            return;
        }
        CopyOnWriteArrayList<EventSubscriber<?>> list;
        synchronized (this) {
            list = subscribers.get(event.getClass());
        }
        if (list == null) {
            return;
        }
        // The iteration works on a snapshot: subscribers added or removed meanwhile take effect
        // from the next event.
        for (EventSubscriber subscriber : list) {
            subscriber.onEvent(event);
        }
    }

    /**
     * Posts the event to the main thread's looper and delivers it there, as broadcast does.
     */
    public void broadcastOnMainThread(final OMEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                broadcast(event);
            }
        });
    }
}
