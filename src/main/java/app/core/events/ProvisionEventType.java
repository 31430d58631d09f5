package app.core.events;

/**
 * Dispatched on EventBus2 when a provisioning run has reported its result to the user, whatever
 * the result; the screens waiting on provisioning and the push registration listen for it.
 */
public class ProvisionEventType {
}
