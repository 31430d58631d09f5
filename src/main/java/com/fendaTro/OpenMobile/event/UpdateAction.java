/*
 * Event action that triggers ProvisionManager.doUpdate and reports true at once, leaving the
 * callback unused.
 */
package com.fendaTro.OpenMobile.event;

import app.provision.ProvisionManager;
import com.fendaTro.OpenMobile.App;

final class UpdateAction extends EventAction {
    public UpdateAction(String name, ActionScope scope, ConfigOwner store, boolean isSync) {
        super(name, scope, store, isSync);
    }

    @Override
    public boolean execute(ActionCallback callback)
    {
        ProvisionManager.getInstance(App.getContext()).doUpdate();

        return true;
    }
}
