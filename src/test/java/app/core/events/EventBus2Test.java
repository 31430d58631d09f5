package app.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.event.EventListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBus2Test {

    static class LaunchRequest {
    }

    static class Recorder<T> extends EventListener<T> {
        final List<Object> events = new ArrayList<Object>();

        Recorder(Class<T> eventClass) {
            super(eventClass);
        }

        @Override
        public void onEvent(T event) {
            events.add(event);
        }
    }

    @Test
    public void dispatchReachesTheAttachedListenersOfTheEventsClassUntilDetached() {
        EventBus2 bus = EventBus2.getInstance();
        Recorder<AppLaunchEvent> launched = new Recorder<AppLaunchEvent>(AppLaunchEvent.class);
        Recorder<LaunchRequest> requests = new Recorder<LaunchRequest>(LaunchRequest.class);
        bus.attachListener(launched);
        bus.attachListener(launched);
        bus.attachListener(requests);
        try {
            AppLaunchEvent event = new AppLaunchEvent();
            bus.dispatchEvent(event, 4);
            assertEquals(1, launched.events.size());
            assertSame(event, launched.events.get(0));
            assertEquals(0, requests.events.size());

            bus.detachListener(launched);
            bus.detachListener(null);
            bus.dispatchEvent(new AppLaunchEvent(), 4);
            bus.dispatchEvent(new LaunchRequest(), 4);
            assertEquals(1, launched.events.size());
            assertEquals(1, requests.events.size());
        } finally {
            bus.detachListener(launched);
            bus.detachListener(requests);
        }
    }
}
