package app.core.events;

/**
 * Dispatched on EventBus2 when the device's network changed.
 */
public class NetworkChangeEvent {
}
