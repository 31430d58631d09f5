/*
 * Runnable that asks the provisioning manager, obtained with the application context, to load its
 * configuration from the bundle.
 */
package com.fendaTro.OpenMobile.Ui;

import app.provision.ProvisionManager;

/**
 * Loads the provisioning bundle.
 */
class BundleLoader implements Runnable
{
    final WelcomeActivityEx activity;

    BundleLoader(WelcomeActivityEx activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProvisionManager.getInstance(activity.getApplicationContext()).loadFromBundle();
    }
}
