/*
 * Runnable that shows the current upload rate and progress while the test runs, passing false as
 * the last flag to mark an intermediate reading rather than the final average.
 */
package com.fendaTro.OpenMobile.Ui;

import app.speedtest.TestStats;

class SpeedTestUploadRateUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats          result;

    SpeedTestUploadRateUpdater(SpeedTestActivity a, TestStats r) {
        activity = a;
        result = r;
    }

    @Override
    public void run() {
        double rate = result.getUploadRate();
        activity.showUploadProgress(activity.uploadText, rate, result.getUploadProgress(), false);
    }
}
