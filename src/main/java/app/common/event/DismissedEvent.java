package app.common.event;

/**
 * Dispatched on EventBus2 when the user dismissed the client-deactivated dialog: the app's open
 * screens finish.
 */
public class DismissedEvent {
}
