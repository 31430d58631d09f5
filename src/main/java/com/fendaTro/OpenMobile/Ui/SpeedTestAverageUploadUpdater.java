/*
 * Runnable that ends a speed test run. It hides the progress bar, shows the average upload rate
 * with the final flag set, passes the stats to onTasksComplete and then clears testRunning.
 */
package com.fendaTro.OpenMobile.Ui;

import app.speedtest.TestStats;

class SpeedTestAverageUploadUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats result;

    SpeedTestAverageUploadUpdater(SpeedTestActivity a, TestStats r) {
        activity = a;
        result = r;
    }

    @Override
    public void run() {

        activity.hideView(activity.progressBar);
        double avg = result.getAverageUploadRate();
        activity.showUploadProgress(activity.uploadText, avg, result.getUploadProgress(), true);

        activity.onTasksComplete(result);
        // testRunning is cleared after onTasksComplete returns. Once it is false, the latency
        // updater stops writing.
        activity.testRunning = false;
    }
}
