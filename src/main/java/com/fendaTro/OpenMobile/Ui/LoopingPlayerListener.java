/*
 * Turns on looping for a MediaPlayer as soon as it reports it is prepared, so playback repeats
 * until stopped.
 */
package com.fendaTro.OpenMobile.Ui;

import android.media.MediaPlayer;

class LoopingPlayerListener implements MediaPlayer.OnPreparedListener
{

    /**
     * @param activity parent activity
     */
    LoopingPlayerListener(WelcomeActivityEx activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mp.setLooping(true);
    }

    final WelcomeActivityEx activity;

}
