/*
 * Event action that asks ProvisionManager to deactivate and reports true at once; the callback is
 * not used.
 */
package com.fendaTro.OpenMobile.event;

import app.provision.ProvisionManager;
import com.fendaTro.OpenMobile.App;

final class DeactivateAction extends EventAction {

    public DeactivateAction(String name, ActionScope scope, ConfigOwner store, boolean isSync) {
        super(name, scope, store, isSync);
    }

    @Override
    public boolean execute(ActionCallback callback)
    {
        ProvisionManager.getInstance(App.getContext()).deactivate(false);

        return true;
    }
}
