/*
 * Runs the usage-tracker database actions from the debug menu. Item 0 imports and item 1 exports
 * through the activity's background tasks, item 2 clears the database and item 3 consolidates it
 * for the current date, each of the last two followed by a toast. Other items do nothing. A single
 * task handle, activity.task, is kept and used to prevent overlapping imports and exports.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fendaTro.OpenMobile.App;

import app.usage.DateUtils;
import app.usage.UsageTracker;

/**
 * listener for the usage tracker DB debug menu: import, export, clear and consolidate
 */
class DebugMenuClickListener implements DialogInterface.OnClickListener {

    final DebugActivity activity;

    DebugMenuClickListener(DebugActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Toast toast = null;

        // The guard blocks every menu item, clear and consolidate included, while the stored task
        // has status RUNNING; a pending or finished task does not block.
        if (activity.task != null &&
                activity.task.getStatus() == AsyncTask.Status.RUNNING) {
            toast = Toast.makeText(activity, "Import/export already in progress", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        UsageTracker tracker = UsageTracker.getInstance(App.getContext());
        switch (which) {
            case 0: {
                // execute() returns the task itself, so the handle stored here is what the guard
                // checks on the next click.
                activity.task =  activity.new ImportDbTask().execute();
                break;
            }

            case 1: {
                activity.task =  activity.new ExportDbTask().execute();
                break;
            }

            case 2: {
                tracker.clearDb();
                toast = Toast.makeText(activity, "DB cleared", Toast.LENGTH_LONG);
                break;
            }

            case 3: {
                tracker.consolidate(DateUtils.getCurrentDateString());
                toast = Toast.makeText(activity, "DB consolidated", Toast.LENGTH_LONG);
                break;
            }

        default: {
            break;
        }
        }

        if (toast != null) {
            toast.show();
        }
    }
}
