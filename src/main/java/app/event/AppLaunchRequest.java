package app.event;

/**
 * Dispatched on EventBus2 by the start screen to ask for the first-launch steps; an
 * AppLaunchEvent answers once they are done.
 */
public class AppLaunchRequest {
}
