package app.event;

/**
 * Dispatched on EventBus2 once per process, when the first screen of a fresh start is shown.
 */
public class AppStartupEvent {
}
