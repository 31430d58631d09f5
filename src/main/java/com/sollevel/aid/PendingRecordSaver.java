/*
 * Stores the submitter's current lastRecord as the pending ad ID record; it is queued on the main
 * thread after a failed post.
 */
package com.sollevel.aid;

import app.policy.ActivationState;

class PendingRecordSaver implements Runnable {
    final AidRecordSubmitter submitter;

    PendingRecordSaver(AidRecordSubmitter submitter) {
        this.submitter = submitter;
    }

    @Override
    public void run() {
        ActivationState.getInstance(submitter.context).savePendingAidRecord(submitter.lastRecord);
    }
}
