/*
 * Clears the stored ad ID record and the submitter's lastRecord after a successful post, running
 * on the main-thread handler.
 */
package com.sollevel.aid;

import app.policy.ActivationState;

class RecordClearer implements Runnable {
    final AidRecordSubmitter submitter;

    RecordClearer(AidRecordSubmitter submitter) {
        this.submitter = submitter;
    }

    @Override
    public void run() {
        ActivationState.getInstance(submitter.context).clearAidRecord();
        submitter.lastRecord = null;
    }
}
