/*
 * Runs ProvisionManager.loadFromBundle on a background thread and then reports completion to an
 * optional callback on the UI thread.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.AsyncTask;

import com.fendaTro.OpenMobile.TaskCallback;

import app.device.Logger2;
import app.provision.ProvisionManager;

class LoadDatabaseTask extends AsyncTask<ProvisionManager, Integer, Boolean> {

    private TaskCallback<Boolean> callback;

    LoadDatabaseTask(final TaskCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(ProvisionManager ... params) {
        // Only the first argument is used, so execute must be given at least one manager; the
        // result is always true.
        params[0].loadFromBundle();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Logger2.e("OM.DatabaseTask", "Result: " + result.toString());
        // A null callback is allowed; the task then only logs.
        if (callback != null) {
            callback.onTaskComplete(result);
        }
    }
}
