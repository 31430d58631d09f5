/*
 * Applies a finished speed-test step to the speed test screen. It hides the progress bar, records
 * the result and clears the running flag, then either starts the upload phase or shows an
 * unreachable-server message.
 */
package com.fendaTro.OpenMobile.Ui;

import de.telekom.gca.R;

class SpeedTestRunnable implements Runnable {
    final SpeedTestActivity activity;
    final String result;
    
    SpeedTestRunnable(SpeedTestActivity _activity, String _result) {
        activity = _activity;
        result = _result;
    }

    @Override
    public void run() {
        activity.hideView(activity.progressBar);
        activity.completedEvents.add(result);              
        activity.testRunning = false;
        // If the download never started, the server is treated as unreachable and the upload phase
        // is skipped.
        if (activity.downloadStarted) {
            activity.startUploadPhase();        
            activity.setStatusText(R.string.speedtest_completed_status);
            activity.speedTestButton.setText(R.string.speedtest_restart);
            activity.uploadText.setText("\n\n---");

        } else {
            activity.showNoConnection(R.string.speedtest_unreachable_server);
        }
    }
}
