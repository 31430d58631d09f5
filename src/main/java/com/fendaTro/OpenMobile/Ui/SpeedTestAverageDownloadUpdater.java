/*
 * Runnable that shows the average download rate with the test's download progress, passing true as
 * the last flag, where the running-rate updater passes false.
 */
package com.fendaTro.OpenMobile.Ui;

import app.speedtest.TestStats;

class SpeedTestAverageDownloadUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats result;

    SpeedTestAverageDownloadUpdater(SpeedTestActivity a, TestStats r) {
        activity = a;
        result = r;
    }

    @Override
    public void run() {

        double avg = result.getAverageDownloadRate();
        activity.showDownloadProgress(activity.downloadText, avg, result.getDownloadProgress(), true);
    }
}
