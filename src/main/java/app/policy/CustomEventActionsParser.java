/*
 * Parses a custom-event-actions XML document into trigger, action kind and parameter triples that
 * go to an ActionSink. processXml handles one pull event at a time. An Event start tag sets the
 * current trigger, and an Action start tag opens a fresh parameter Bundle. A child action element
 * adds its attribute at its start tag and picks the action kind at its end tag. The Action end tag
 * then delivers all three to the sink. The parser also records whether the first-launch trigger
 * carries one particular action.
 */
package app.policy;

import android.os.Bundle;

import app.core.types.ActionKind;
import app.launch.LaunchTrigger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomEventActionsParser extends XmlParserBase
{   
    /**
     * Called once per Action element, at its end tag, each time with its own Bundle because a new
     * one is made at every Action start.
     */
    public interface ActionSink
    {
        public void add(LaunchTrigger launchPoint, ActionKind action,
                 Bundle parameters);
    }

    private ActionSink listener;
    private LaunchTrigger currentTrigger;
    private ActionKind pendingAction;
    private Bundle actionParams;
    /**
     * Once set, this stays true, since nothing in this class clears it.
     */
    private boolean hasFirstLaunch;

    public CustomEventActionsParser(ActionSink destination)
    {
        hasFirstLaunch = false;
        // DoNothing is what the sink receives for an Action with no recognized child element.
        pendingAction = ActionKind.DoNothing;
        listener = destination;
    }

    private final String rootTag = "CustomEventActions";
    private final String eventsTag = "Events";
    private final String eventTag = "Event";
    private final String actionsTag = "Actions";
    private final String actionTag = "Action";

    private final String notifyTag = "NotifyAction";
    private final String connectTag = "ConnectAction";
    private final String deactivateTag = "DeactivateAction";
    private final String disconnectTag = "DisconnectAction";
    private final String updateTag = "UpdateAction";

    private final String nameKey = "name";
    private final String idKey = "id";
    private final String descriptionKey = "description";
    private final String synchronousKey = "synchronous";
    private final String networkNameKey = "networkname";
    private final String scopeKey = "scope";
    
    private final String eventNameKey = "name";

    private final String[] eventPath = { rootTag, eventsTag, eventTag };
    
    private final String[] actionPath = { rootTag, eventsTag, eventTag, actionsTag, actionTag };
    /**
     * Each child path extends actionPath by one element, so a child's end tag is handled before
     * its enclosing Action's end tag.
     */
    private final String[] notifyPath = { rootTag, eventsTag, eventTag, actionsTag, actionTag, notifyTag };
    private final String[] connectPath = { rootTag, eventsTag, eventTag, actionsTag, actionTag, connectTag };
    private final String[] deactivatePath = { rootTag, eventsTag, eventTag, actionsTag, actionTag, deactivateTag };
    private final String[] disconnectPath = { rootTag, eventsTag, eventTag, actionsTag, actionTag, disconnectTag };
    private final String[] updatePath = { rootTag, eventsTag, eventTag, actionsTag, actionTag, updateTag };

    private void readActionAttributes(XmlPullParser xpp)
    {
        // A new Bundle per Action keeps parameters from leaking between actions, and the child
        // handlers in processXml add to this same Bundle.
        actionParams = new Bundle();
        actionParams.putString("Description", xpp.getAttributeValue(null, descriptionKey));
        String sync = xpp.getAttributeValue(null, synchronousKey);
        actionParams.putBoolean("IsSynchronous", parseBoolean(sync));
        String name = xpp.getAttributeValue(null, nameKey);
        actionParams.putString(nameKey, name);
        String scope = xpp.getAttributeValue(null, scopeKey);
        // Scope is stored only when present, while description and name are stored even when null.
        if (scope != null) {actionParams.putString(scopeKey, scope);}
        // The flag is set only for this action name under OnAppFirstLaunch, which relies on the
        // enclosing Event start tag having set currentTrigger.
        if (currentTrigger == LaunchTrigger.OnAppFirstLaunch &&
            name != null &&
            name.equals("iPass.TermsAndConditions"))
        {
            hasFirstLaunch = true;
        }
    }

    private boolean parseBoolean(String text)
    {
        if (text == null) { return false; }
        // Ignores case, so "TRUE" gives true, while "yes", "1" or any other text gives false.
        return (text.compareToIgnoreCase("true") == 0);
    }

    public boolean hasFirstLaunchAction() { return hasFirstLaunch; }

    @Override
    protected boolean processXml(XmlPullParser xpp)
        throws XmlPullParserException
    {
        int eventType = xpp.getEventType();
        switch (eventType)
        {
        case XmlPullParser.START_TAG:
            if (isCurrentPath(eventPath))
            {
                String eventName = xpp.getAttributeValue(null, eventNameKey);
                // valueOf needs an exact, case-sensitive constant name: an unknown name throws
                // IllegalArgumentException and a missing one throws NullPointerException.
                currentTrigger = LaunchTrigger.valueOf(eventName);
            }
            else if (isCurrentPath(actionPath))
            {
                readActionAttributes(xpp);
                // Reset so that a kind chosen by the previous Action cannot carry over.
                pendingAction = ActionKind.DoNothing;
            }
            else if (isCurrentPath(notifyPath))
            {
                // id
                String id = xpp.getAttributeValue(null, idKey);
                actionParams.putString("NotificationId", id);
            }
            else if (isCurrentPath(connectPath))
            {
                // NETWORKNAME
                String networkName = xpp.getAttributeValue(null, networkNameKey);
                actionParams.putString("ssid", networkName);
            }
            break;
        case XmlPullParser.END_TAG:
            // The kind set here is read when the enclosing Action closes, and if an Action holds
            // several children, the last one to close wins.
            if (isCurrentPath(notifyPath))
            {
                pendingAction = ActionKind.NotifyAction;
            }
            else if (isCurrentPath(connectPath))
            {
                pendingAction = ActionKind.ConnectAction;
            }
            else if (isCurrentPath(disconnectPath))
            {
                pendingAction = ActionKind.DisconnectAction;
            }
            else if (isCurrentPath(deactivatePath))
            {
                pendingAction = ActionKind.DeactivateAction;
            }
            else if (isCurrentPath(updatePath))
            {
                pendingAction = ActionKind.UpdateAction;
            }
            else if (isCurrentPath(actionPath))
            {
                // pack the event and the action
                // and send out to the listener.
                listener.add(currentTrigger, pendingAction, actionParams);
            }
            break;
        }
        // success
        return true;
    }
}
