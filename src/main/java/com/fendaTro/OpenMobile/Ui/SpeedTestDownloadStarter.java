/*
 * Runnable that prepares the screen for the download phase. It hides the download image, sets the
 * download status text, shows the progress bar, resets the gauge and progress to zero and gives
 * the gauge focus.
 */
package com.fendaTro.OpenMobile.Ui;

import de.telekom.gca.R;

class SpeedTestDownloadStarter implements Runnable {

    final SpeedTestActivity activity;

    SpeedTestDownloadStarter(SpeedTestActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.hideView(activity.downloadImage);
        activity.setStatusText(R.string.speedtest_download_test_status);
        activity.showProgressBarView();
        activity.gaugeView.setTargetDataRate(0.0);
        activity.updateProgress(0);
        activity.gaugeView.setFocus(true);
    }
}
