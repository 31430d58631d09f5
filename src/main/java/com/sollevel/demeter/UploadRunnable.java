/*
 * When run, saves the current wall-clock time as the last Demeter upload time and then records a
 * "Demeter" / "Queued/Records" entry on the owning manager's session timer.
 */
package com.sollevel.demeter;

import app.policy.ActivationState;

class UploadRunnable implements Runnable {
    final DemeterManager owner;
    UploadRunnable(DemeterManager recorder) {
        owner = recorder;
    }

    @Override
    public void run() {
        // Update last upload time preference
        ActivationState.getInstance(owner.context).setLastDemeterUploadTime(System.currentTimeMillis());
        owner.sessionTimer.record("Demeter", "Queued/Records");
    }

}
