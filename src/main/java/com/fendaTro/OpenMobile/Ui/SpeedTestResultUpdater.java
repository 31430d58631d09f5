package com.fendaTro.OpenMobile.Ui;

import app.speedtest.TestStats;

class SpeedTestResultUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats result;
    final String statusText;

    SpeedTestResultUpdater(SpeedTestActivity a, TestStats r, String s) {
        activity = a;
        result = r;
        statusText = s;
    }

    @Override
    public void run() {

        // Result and status are stored before showLatency runs, so it sees them.
        activity.lastResult = result;
        activity.completedEvents.add(statusText);

        activity.showLatency(result);
    }
}
