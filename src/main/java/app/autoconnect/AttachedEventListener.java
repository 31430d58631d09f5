package app.autoconnect;

import app.event.EventListener;
import app.sdk.events.AppEvent;

/**
 * The EventBus2 listener that NetworkProcessor attaches for AppEvent and detaches when auto
 * connect stops. Nothing in the app dispatches an AppEvent and NetworkProcessor names no
 * reaction to one, so an event that arrives changes nothing.
 */
class AttachedEventListener extends EventListener<AppEvent>
{
    final NetworkProcessor owner;

    AttachedEventListener(NetworkProcessor owner, Class<AppEvent> eventClass)
    {
        super(eventClass);
        this.owner = owner;
    }

    @Override
    public void onEvent(AppEvent event)
    {
    }
}
