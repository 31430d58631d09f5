package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A component that handles its events one at a time on a thread of its own: postEvent and
 * postDelayedEvent queue an event, and onEvent receives each in turn on the loop's thread. Events
 * can be posted once start has run; shutdown ends the thread after the events already due.
 */
public abstract class EventLoop {
    private static final int EVENT = 1;
    private static final int DELAYED_EVENT = 2;

    /**
     * An event of a loop, named for the log.
     */
    public abstract static class Event {
        private final String name;

        protected Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final String name;
    private final HandlerThread thread;
    private Handler handler;
    private boolean eventLoggingEnabled = true;

    protected EventLoop(String name) {
        this.name = name;
        this.thread = new HandlerThread(name);
    }

    protected abstract void onEvent(Event event);

    public synchronized void start() {
        if (handler != null) {
            return;
        }
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Event event = (Event) msg.obj;
                if (eventLoggingEnabled) {
                    Logger2.d(name, "event ", event.getName());
                }
                onEvent(event);
            }
        };
    }

    public void setEventLoggingEnabled(boolean enabled) {
        this.eventLoggingEnabled = enabled;
    }

    public void postEvent(Event event) {
        handler.sendMessage(handler.obtainMessage(EVENT, event));
    }

    public void postDelayedEvent(Event event, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(DELAYED_EVENT, event), delayMillis);
    }

    /**
     * True while an event posted with postDelayedEvent waits for its time.
     */
    public boolean hasDelayedEvent() {
        return handler.hasMessages(DELAYED_EVENT);
    }

    public void removeDelayedEvent() {
        handler.removeMessages(DELAYED_EVENT);
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public void shutdown() {
        thread.quitSafely();
    }
}
