package app.core.events;

import android.os.Handler;
import android.os.Looper;

import app.core.subscriber.EventSubscriber;

import com.sollevel.events.OMProvisionEvent;

/**
 * Delivers the provisioning events (OMProvisionEvent) of the EventBus to one listener, on the main
 * thread after the work already queued there (as a broadcast intent is): the provisioning's
 * ActivateTask, queued before its completion event is sent, has run by then. register subscribes
 * the listener, unregister stops the delivery; registering again replaces the listener.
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

    private class ProvisionEventSubscriber extends EventSubscriber<OMProvisionEvent> {
        private final Listener listener;

        ProvisionEventSubscriber(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onEvent(final OMProvisionEvent event) {
            if (event != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (subscriber == ProvisionEventSubscriber.this) {
                            listener.onProvisionCallback(event);
                        }
                    }
                });
            }
        }
    }
}
