/*
 * Dialog OK handler that drops the current connection, broadcasts a cancel captcha event for the
 * activity's SSID, and closes the browser with result code 0.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import sdk.core.util.Logger;

/**
 * Disconnects, reports the cancellation and closes the captcha browser.
 */
class OkClickListener2 implements DialogInterface.OnClickListener
{
    final CaptchaBrowserActivity activity;

    OkClickListener2(CaptchaBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.ui("OM.BrowserActivity", "user OK'ed prompt");
        ConnectionUtil.disconnect();
        activity.broadcastCaptchaEvent("cancel", activity.ssid);
        activity.finishWithResult(0);
    }
}
