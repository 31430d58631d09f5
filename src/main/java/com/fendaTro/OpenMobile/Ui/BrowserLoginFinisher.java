/*
 * Closes a BrowserLoginActivity when run, usually posted to the UI thread. If the activity's web
 * view is still attached to a parent, it is detached and destroyed. The stored result code is then
 * set and the activity finishes. Any exception is logged under the browser tag rather than thrown.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.ViewGroup;

import sdk.core.util.Logger;

class BrowserLoginFinisher implements Runnable
{

    /**
     * @param activity parent activity
     * @param result result
     */
    BrowserLoginFinisher(BrowserLoginActivity activity, int result)
    {
        this.activity = activity;
        resultCode = result;
    }

    @Override
    public void run()
    {
        try
        {
            if (activity.webView != null)
            {
                ViewGroup parent = (ViewGroup) activity.webView.getParent();
                if (parent != null)
                {
                    parent.removeView(activity.webView);
                    activity.webView.destroy();
                }
            }

            activity.setResult(resultCode);
            activity.finish();
        }
        catch (Exception e)
        {
            Logger.e("OM.BrowserActivity", e.getMessage());
        }

    }

    final BrowserLoginActivity activity;

    final int resultCode;

}
