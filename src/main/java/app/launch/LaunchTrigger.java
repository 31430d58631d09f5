package app.launch;

/**
 * The app events that event actions are configured for: the "name" of an Event element in an
 * event actions file, and what the actions manager queues the actions of.
 */
public enum LaunchTrigger {
    OnAppFirstLaunch,
    OnAppStartup,
    OnActivation,
    OnAccountChanged,
    OnPreConnect,
    OnConnected,
    OnConnectionFailure,
    OnDisconnected,
    OnSessionLimitReached
}
