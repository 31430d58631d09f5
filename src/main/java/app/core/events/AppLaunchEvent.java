package app.core.events;

/**
 * Dispatched on EventBus2 when the first-launch steps are done and the app may go on.
 */
public class AppLaunchEvent {
}
