package com.fendaTro.OpenMobile.Ui;

import android.app.ProgressDialog;

import app.device.Logger2;

/**
 * Filters log lines off the UI thread, then posts the result via UiUpdateRunnable. On any
 * exception the progress dialog is dismissed on the UI thread.
 */
class FilteredLogTask implements Runnable
{
    final DebugActivity activity;
    final String filter;
    final ProgressDialog progressDialog;
    FilteredLogTask(final DebugActivity debugActivity, final String filter, final ProgressDialog progressDialog)
    {
        this.activity = debugActivity;
        this.filter = filter;
        this.progressDialog = progressDialog;
    }


    @Override
    public void run()
    {
        try
        {
            final String filtered = Logger2.getFilteredLogLines(filter);
            activity.runOnUiThread(new UiUpdateRunnable(this, filtered));
        }
        catch(Exception e)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.dismiss();
                }
            });
        }
    }
}
