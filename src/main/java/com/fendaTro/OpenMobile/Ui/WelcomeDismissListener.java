/*
 * Dialog click handler that, for any button pressed, finishes WelcomeActivity and then moves its
 * whole task to the background.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class WelcomeDismissListener implements DialogInterface.OnClickListener 
{
    final WelcomeActivity activity;
    
    WelcomeDismissListener(WelcomeActivity activity) 
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        activity.finish();       
        // Passing true moves the task back even when WelcomeActivity is not the task's root
        // activity.
        activity.moveTaskToBack(true);
    }
}
