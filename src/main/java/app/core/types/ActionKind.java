package app.core.types;

/**
 * The kinds of event action: what an Action element of an event actions file holds (its child
 * element), or what a notification button asks for.
 */
public enum ActionKind {
    DoNothing,
    NotifyAction,
    ConnectAction,
    DisconnectAction,
    DeactivateAction,
    UpdateAction
}
