/*
 * Runnable that shows the current download rate and progress while the test runs, passing false as
 * the last flag to mark an intermediate reading rather than the average.
 */
package com.fendaTro.OpenMobile.Ui;

import app.speedtest.TestStats;

class SpeedTestDownloadRateUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats          result;

    SpeedTestDownloadRateUpdater(SpeedTestActivity a, TestStats r) {
        activity = a;
        result = r;
    }

    @Override
    public void run() {
        double rate = result.getDownloadRate();
        activity.showDownloadProgress(activity.downloadText, rate, result.getDownloadProgress(), false);
    }
}
