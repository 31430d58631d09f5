package app.event;

/**
 * Dispatched on EventBus2 when the app was activated (provisioned); starts the OnActivation event actions.
 */
public class ActivationEvent {
}
