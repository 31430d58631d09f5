package com.fendaTro.OpenMobile.Ui;

import java.util.TimerTask;

class WelcomeTimerTask extends TimerTask
    {
        final WelcomeActivityEx activity;
        WelcomeTimerTask(WelcomeActivityEx activity)
        {
            this.activity = activity;
        }

        public void run()
        {
            activity.runOnUiThread(new DelegatingRunnable(this));
        }
    }
