package app.event;

/**
 * Dispatched on EventBus2 when the session limit was reached; starts the OnSessionLimitReached event actions.
 */
public class SessionLimitEvent {
}
