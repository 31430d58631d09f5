package app.sdk.events;

/**
 * Base of the events that EventBus2 dispatches to the app's attached listeners.
 */
public class AppEvent {
}
