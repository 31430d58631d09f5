package app.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.subscriber.EventSubscriber;

import com.sollevel.events.OMEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class PingEvent extends OMEvent {
    }

    static class LoudPingEvent extends PingEvent {
    }

    static class PongEvent extends OMEvent {
    }

    static class Recorder<T extends OMEvent> extends EventSubscriber<T> {
        final List<OMEvent> events = new ArrayList<OMEvent>();
        final List<Thread> threads = new ArrayList<Thread>();

        @Override
        public void onEvent(T event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    private final List<EventSubscriber<?>> subscribed = new ArrayList<EventSubscriber<?>>();

    private <T extends OMEvent> void subscribe(Class<T> eventClass, EventSubscriber<? super T> subscriber) {
        EventBus.getInstance().subscribe(eventClass, subscriber);
        subscribed.add(subscriber);
    }

    @After
    public void unsubscribeAll() {
        for (EventSubscriber<?> subscriber : subscribed) {
            EventBus.getInstance().unsubscribe(subscriber);
        }
    }

    @Test
    public void broadcastReachesOnlyTheSubscribersOfTheEventsOwnClass() {
        Recorder<PingEvent> pings = new Recorder<PingEvent>();
        Recorder<PongEvent> pongs = new Recorder<PongEvent>();
        subscribe(PingEvent.class, pings);
        subscribe(PingEvent.class, pings);
        subscribe(PongEvent.class, pongs);

        PingEvent ping = new PingEvent();
        EventBus.getInstance().broadcast(ping);
        EventBus.getInstance().broadcast(new LoudPingEvent());

        assertEquals(1, pings.events.size());
        assertSame(ping, pings.events.get(0));
        assertSame(Thread.currentThread(), pings.threads.get(0));
        assertEquals(0, pongs.events.size());
    }

    @Test
    public void unsubscribeStopsDeliveryAlsoFromInsideOnEvent() {
        Recorder<OMEvent> other = new Recorder<OMEvent>();
        Recorder<PingEvent> once = new Recorder<PingEvent>() {
            @Override
            public void onEvent(PingEvent event) {
                super.onEvent(event);
                EventBus.getInstance().unsubscribe(this);
            }
        };
        subscribe(PingEvent.class, once);
        subscribe(PingEvent.class, other);
        subscribe(PongEvent.class, other);

        EventBus.getInstance().broadcast(new PingEvent());
        EventBus.getInstance().broadcast(new PingEvent());
        assertEquals(1, once.events.size());
        assertEquals(2, other.events.size());

        EventBus.getInstance().unsubscribe(other);
        EventBus.getInstance().broadcast(new PingEvent());
        EventBus.getInstance().broadcast(new PongEvent());
        assertEquals(2, other.events.size());
    }

    @Test
    public void broadcastOnMainThreadDeliversOnTheMainLooper() throws Exception {
        Recorder<PingEvent> pings = new Recorder<PingEvent>();
        subscribe(PingEvent.class, pings);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().broadcastOnMainThread(new PingEvent());
            }
        });
        worker.start();
        worker.join();
        assertEquals(0, pings.events.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pings.events.size());
        assertSame(Looper.getMainLooper().getThread(), pings.threads.get(0));
    }
}
