/*
 * Runnable that prepares the screen for the upload phase. It hides the upload image, sets the
 * upload status text, shows the progress bar and resets the gauge and progress to zero, leaving
 * gauge focus as it was.
 */
package com.fendaTro.OpenMobile.Ui;

import de.telekom.gca.R;

class SpeedTestUploadStarter implements Runnable {

    final SpeedTestActivity activity;

    SpeedTestUploadStarter(SpeedTestActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.hideView(activity.uploadImage);
        activity.setStatusText(R.string.speedtest_upload_test_status);
        activity.showProgressBarView();
        activity.gaugeView.setTargetDataRate(0.0);
        activity.updateProgress(0);
    }
}
