package com.renberen.captcha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of "com.renberen.LAUNCH_CAPTCHA": starts the captcha activity whose intent
 * the broadcast carries as Intent.EXTRA_INTENT.
 */
public class CaptchaLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (launch != null) {
            context.startActivity(launch);
        }
    }
}
