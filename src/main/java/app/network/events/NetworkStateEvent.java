package app.network.events;

/**
 * Dispatched on EventBus2 when the network state changes; a roaming alert that is up is dismissed
 * on it.
 */
public class NetworkStateEvent {
}
