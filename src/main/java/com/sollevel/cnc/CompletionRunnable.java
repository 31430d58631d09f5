/*
 * Delivers completion reports to the handler's listener on whatever thread runs it;
 * notifyJobCompletion runs it only after checking that listener is non-null.
 */
package com.sollevel.cnc;

import java.util.ArrayList;

class CompletionRunnable implements Runnable
{
    final CncJobHandler handler;
    final ArrayList reports;

    CompletionRunnable(CncJobHandler handler, ArrayList reports)
    {
        this.handler = handler;
        this.reports = reports;
    }

    @Override
    public void run()
    {
        handler.listener.onJobCompletion(reports);
    }
}
