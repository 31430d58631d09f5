package app.event;

/**
 * Dispatched on EventBus2 when a connection ended; starts the OnDisconnected event actions.
 */
public class DisconnectedEvent {
}
