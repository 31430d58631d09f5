package app.event;

/**
 * Dispatched on EventBus2 when the saved account (credentials) changed; starts the OnAccountChanged event actions.
 */
public class AccountChangedEvent {
}
