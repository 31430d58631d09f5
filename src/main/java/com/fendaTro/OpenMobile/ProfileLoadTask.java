/*
 * Runnable that calls ProvisionManager.loadFromBundle with its owner's context;
 * startLoadFromBundle runs it on a named thread.
 */
package com.fendaTro.OpenMobile;

import app.provision.ProvisionManager;

class ProfileLoadTask implements Runnable {
    final DataMigrationManager owner;

    ProfileLoadTask(DataMigrationManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ProvisionManager.getInstance(owner.appContext).loadFromBundle();
    }
}
