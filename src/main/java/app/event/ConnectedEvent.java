package app.event;

/**
 * Dispatched on EventBus2 when a connection was made; starts the OnConnected event actions.
 */
public class ConnectedEvent {
}
