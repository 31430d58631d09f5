/*
 * Unlocks hidden debug settings after three quick taps in the bottom-left corner of the settings
 * list. The tap count and last down time live in static fields of SettingsPreferenceActivity, so
 * they persist across listener instances. On the third qualifying tap the flag is stored in
 * ActivationState, the listener detaches and the preference screen is rebuilt.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.MotionEvent;
import android.view.View;

import com.fendaTro.OpenMobile.App;

import app.policy.ActivationState;
import app.device.Logger2;

class DebugUnlockTouchListener implements View.OnTouchListener
{
    final SettingsPreferenceActivity activity;

    DebugUnlockTouchListener(final SettingsPreferenceActivity activity)
    {
        this.activity = activity;
    }


    public boolean onTouch(View v, MotionEvent event)
    {

        final ActivationState activationState = ActivationState.getInstance(App.getContext());

        // If the flag is already set, the listener removes itself and consumes the event, so later
        // touches go straight to the list.
        if (activationState.showFhisDebugSettings())
        {
            activity.getListView().setOnTouchListener(null);
            return  true;
        }

        int width = activity.getListView().getWidth();			// Get Width
        int height = activity.getListView().getHeight();		// Get Height

        // Only the left 30% and bottom 10% count: for a 1000×2000 list, x below 300 and y above
        // 1800.
        if(event.getX() < (width * 0.3))
            if(event.getY() > (height * 0.9))
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    SettingsPreferenceActivity.attemptCount++;
                }

                if (SettingsPreferenceActivity.attemptCount == 1 && event.getAction() == MotionEvent.ACTION_UP) // set lastSyncTime the 1st time
                {
                    SettingsPreferenceActivity.lastSyncTime = event.getDownTime();
                }
                else if(SettingsPreferenceActivity.attemptCount >= 2)
                {
                    // calculate the time difference
                    SettingsPreferenceActivity.lastSyncTime = event.getDownTime() - SettingsPreferenceActivity.lastSyncTime;
                    Logger2.i(SettingsPreferenceActivity.logTag, "Time Diff:" + String.valueOf(SettingsPreferenceActivity.lastSyncTime));

                    // From the second tap, every event in the region re-measures the gap between
                    // down times, not only ACTION_UP. Down times 1000, 1300 and 1600 ms give gaps
                    // of 300 and keep the streak, while a second tap at 1700 gives 700 and resets
                    // the count.
                    if (SettingsPreferenceActivity.lastSyncTime < 500)
                    {     // if Sync time diff less than 500ms then store the time
                        SettingsPreferenceActivity.lastSyncTime = event.getDownTime();
                    }
                    else
                    {                                 // else reset back to original
                        SettingsPreferenceActivity.attemptCount = 0;
                        Logger2.i(SettingsPreferenceActivity.logTag, "reset back");
                    }
                }

                if (SettingsPreferenceActivity.attemptCount == 3)
                {
                    SettingsPreferenceActivity.attemptCount = 0;
                    activationState.showFhisDebugSetting(true);
                    activity.getListView().setOnTouchListener(null);

                    activity.setPreferenceScreen(activity.buildPreferenceScreen());
                }
            }

        // Returning false lets the list still scroll and click while taps are counted.
        return false;
    }
}
