package com.fendaTro.OpenMobile.Ui;

import java.util.TimerTask;

class SlideTimerTask extends TimerTask
    {
        final WelcomeActivityEx activity;
        SlideTimerTask(WelcomeActivityEx activity)
        {
            this.activity = activity;
        }

        public void run()
        {
            activity.runOnUiThread(new DelegatingRunnable(this));
        }
    }
