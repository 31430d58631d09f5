package base.core.events;

/**
 * Dispatched on EventBus2 when a session reached its time limit and the app disconnects.
 */
public class SessionTimeoutEvent {
}
