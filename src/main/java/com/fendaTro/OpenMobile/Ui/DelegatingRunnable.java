/*
 * Runnable that calls advancePage on the activity held by the given SlideTimerTask.
 */
package com.fendaTro.OpenMobile.Ui;

class DelegatingRunnable implements Runnable
{

    /**
     * @param target target task
     */
    DelegatingRunnable(SlideTimerTask target)
    {
        this.target = target;
    }

    public void run()
    {
        target.activity.advancePage();
    }

    final SlideTimerTask target;

}
