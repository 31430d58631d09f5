package com.fendaTro.OpenMobile.Ui;

import de.telekom.gca.R;

class SpeedTestUploadStarter implements Runnable {

    final SpeedTestActivity activity;

    SpeedTestUploadStarter(SpeedTestActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        SpeedTestActivity.access$5700(activity, activity.uploadImage);
        SpeedTestActivity.access$7000(activity, R.string.speedtest_upload_test_status);
        activity.showProgressBarView();
        // Gauge reset to zero before upload. Unlike download, gauge focus is not set.
        activity.gaugeView.setTargetDataRate(0.0);
        SpeedTestActivity.access$5600(activity, 0);
    }
}
