package app.core.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevel.events.OMEvent;

/**
 * A named worker thread that takes events from the bus and handles them one at a time, in the
 * order they were posted, away from the thread that broadcast them. start() starts the thread and
 * then registers the subclass's receivers, so no event they forward is lost.
 */
public abstract class EventService extends HandlerThread {

    private volatile Handler handler;

    protected EventService(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper waits until the thread's looper exists.
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onEvent((OMEvent) msg.obj);
            }
        };
        registerReceivers();
    }

    /**
     * Queues the event for onEvent on this service's thread. Before start() the event is dropped.
     */
    protected void postEvent(OMEvent event) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(0, event).sendToTarget();
        }
    }

    /**
     * Handles one posted event, on this service's thread.
     */
    protected abstract void onEvent(OMEvent event);

    /**
     * Subscribes the receivers that forward events to postEvent; called once, by start().
     */
    protected abstract void registerReceivers();
}
