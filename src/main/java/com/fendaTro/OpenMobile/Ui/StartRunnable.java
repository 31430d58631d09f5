/*
 * Runnable that calls registerListeners on the start activity when run.
 */
package com.fendaTro.OpenMobile.Ui;

class StartRunnable implements Runnable {
    final StartActivity activity;
    
    StartRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.registerListeners();
    }
}
