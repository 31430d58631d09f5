/*
 * Keeps, per LaunchTrigger, the list of actions parsed from one event actions XML file for one
 * ConfigOwner. loadFile checks the file and readFile hands it to CustomEventActionsParser. The
 * parser's sink, ActionStoreListener, creates each action with this store's type and appends it,
 * replacing earlier same-named actions under that trigger. Callers then read or prune the lists
 * through getActions, removeAction and removeActionsNamed.
 */
package com.fendaTro.OpenMobile.event;

import app.device.Logger2;
import app.policy.CustomEventActionsParser;
import app.launch.LaunchTrigger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the event actions read from an event actions XML file, grouped by launch trigger.
 */
class EventActionStore {
    final ConfigOwner type;
    private final String name;
    /**
     * Package-visible so that ActionStoreListener can add lists directly; a list is created the
     * first time a trigger is seen.
     */
    Map<LaunchTrigger, ArrayList<EventAction>> actionsByEvent = null;

    EventActionStore(ConfigOwner type, String name)
    {
        this.type = type;
        this.name = name;

        actionsByEvent = new HashMap<>();
    }

    /**
     * Precondition: the trigger must already have a list, as ActionStoreListener.add ensures, and
     * name must be non-null because it is the receiver of equals. Every entry with that name is
     * removed, not just the first.
     */
    void removeActionsNamed(LaunchTrigger trigger, String name) {

        Iterator<EventAction> i = actionsByEvent.get(trigger).iterator();
        String target = name;

        while(i.hasNext()) {
            String next_name = i.next().getName();

            if (target.equals(next_name)) {
                i.remove();
            }
        }
    }

    private void closeStream(InputStream is) {
        try {
            if (null != is) {
                is.close();
            }
        } catch (IOException ex) {
            Logger2.e("OM.EventActionsStore", "IOException: ", ex.getMessage());
        }
    }

    private void readFile(File filePath) throws FileNotFoundException
    {
        CustomEventActionsParser parser = new CustomEventActionsParser(new ActionStoreListener(this));
        InputStream eventActionStream = new FileInputStream(filePath);

        try {
            parser.readXML(eventActionStream);
            // For the iPass owner, a first-launch action named iPass.TermsAndConditions is dropped
            // when the parser reports no first launch action.
            if(ConfigOwner.iPass == type && !parser.hasFirstLaunchAction()) {
                removeActionsNamed(LaunchTrigger.OnAppFirstLaunch, "iPass.TermsAndConditions");
                Logger2.i("OM.EventActionsStore",
                        "Removed iPass first launch event action as it not found in omconfig");
            }
        } catch (Exception ex) {
            // Parse errors are logged and swallowed here, so loadFile still returns true for a
            // file that failed to parse.
            Logger2.e("OM.EventActionsStore", "Exception:", ex.getMessage());
        }finally {
            closeStream(eventActionStream);
        }
    }

    ConfigOwner getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so changes the caller makes alter the store; returns null
     * for a trigger with no list.
     */
    ArrayList<EventAction> getActions(LaunchTrigger ev) {
        if(actionsByEvent.containsKey(ev))
            return actionsByEvent.get(ev);
        else
            return null;
    }

    void removeAction(LaunchTrigger ev, EventAction action) {
        if(actionsByEvent.containsKey(ev)) {
            actionsByEvent.get(ev).remove(action);
        }
    }

    boolean loadFile(File file) {
        // Make sure there's a file
        try {
            if (null != file && file.exists()) {
                readFile(file);
                return true;
            }
        } catch (FileNotFoundException ex) {
            Logger2.i("OM.EventActionsStore", "Exception occurred while reading file..." + ex.getMessage());
        } catch (Exception e) {
            Logger2.i("OM.EventActionsStore", "Exception occurred while reading file...");
            e.printStackTrace();
        }

        return false;
    }
}
