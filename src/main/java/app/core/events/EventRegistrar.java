package app.core.events;

import app.core.subscriber.EventSubscriber;

import com.sollevel.events.OMProvisionEvent;

/**
 * Delivers the provisioning events (OMProvisionEvent) of the EventBus to one listener. register
 * subscribes it, unregister stops the delivery; registering again replaces the listener.
 */
public class EventRegistrar {

    public interface Listener {
        void onProvisionCallback(OMProvisionEvent event);
    }

    private ProvisionEventSubscriber subscriber;

    public synchronized void register(Listener listener) {
        unregister();
        subscriber = new ProvisionEventSubscriber(listener);
        EventBus.getInstance().subscribe(OMProvisionEvent.class, subscriber);
    }

    public synchronized void unregister() {
        if (subscriber != null) {
            EventBus.getInstance().unsubscribe(subscriber);
            subscriber = null;
        }
    }

    private static class ProvisionEventSubscriber extends EventSubscriber<OMProvisionEvent> {
        private final Listener listener;

        ProvisionEventSubscriber(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onEvent(OMProvisionEvent event) {
            if (event != null) {
                listener.onProvisionCallback(event);
            }
        }
    }
}
