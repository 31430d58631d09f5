/*
 * Runnable that hides the latency progress frame and shows the latest latency as a decimal string
 * with an "ms" unit.
 */
package com.fendaTro.OpenMobile.Ui;

import app.device.StringUtils;
import app.speedtest.TestStats;

class SpeedTestLatencyUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats result;

    SpeedTestLatencyUpdater(SpeedTestActivity a, TestStats r) {
        activity = a;
        result = r;
    }

    @Override
    public void run() {
        // Skipping the update once testRunning is false stops a late latency reading from
        // overwriting the screen after the run has ended.
        if (activity.testRunning) {
            activity.hideView(activity.latencyProgressFrame);
            float latency = result.getLatencyUpdate();
            String latencyString = StringUtils.getDecimalString(latency);
            activity.setValueWithUnit(activity.latencyText, latencyString, "ms");
        }
    }
}
