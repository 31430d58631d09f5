package com.sollevel.auth.devicescape;

import com.sollevel.jsonlog.logger.JsonLogger;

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
            // Any exception from retrieveRegData is logged, and the task then ends.
            helper.retrieveRegData();
        } catch (Exception e) {
            JsonLogger.e("OM.DSHelper", e);
        }
    }
}
