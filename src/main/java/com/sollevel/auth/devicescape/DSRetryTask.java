package com.sollevel.auth.devicescape;

class DSRetryTask implements Runnable
{
    final DSHelper helper;

    DSRetryTask(DSHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void run()
    {
        try {
            // Any exception from retrieveRegData is dropped, so the task ends quietly.
            helper.retrieveRegData();
        } catch (Exception ignored) {}
    }
}
