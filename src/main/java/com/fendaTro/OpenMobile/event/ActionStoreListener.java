package com.fendaTro.OpenMobile.event;

import android.os.Bundle;

import app.policy.CustomEventActionsParser;
import app.core.types.ActionKind;
import app.launch.LaunchTrigger;

import java.util.ArrayList;

class ActionStoreListener implements CustomEventActionsParser.ActionSink {
    final EventActionStore store;

    ActionStoreListener(EventActionStore s) {
        store = s;
    }

    @Override
    public void add(LaunchTrigger trigger, ActionKind kind, Bundle data)
    {
        ArrayList<EventAction> actions;

        // If it is already there -- reuse it
        if(!store.actionsByEvent.containsKey(trigger)) {
            actions = new ArrayList<>();
            store.actionsByEvent.put(trigger, actions);
        } else {
            actions = store.actionsByEvent.get(trigger);
        }

        EventAction action = ActionFactory.createAction(store.type, kind, data);

        if (null != action) {

            // Replace any earlier action of the same name.
            store.removeActionsNamed(trigger, action.getName());
            actions.add(action);

        } // If we have an action
    } // Add (...)

}
