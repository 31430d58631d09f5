package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;

/**
 * Small POJO to launch Welcome dialog.
 */

public class WelcomeLauncher {

    /**
     * Show the Welcome activity.
     *
     * @param context context used to start the activity
     */

    public void startActivity(Context context) {
        Intent activityIntent = new Intent(context, WelcomeActivityEx.class);
        // This launch does not move the task to the back.
        activityIntent.putExtra("task_to_back", false);
        context.startActivity(activityIntent);
    }
}
