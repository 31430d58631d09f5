package com.sollevel.jsonlog.logging;

import com.sollevel.jsonlog.logger.JsonLogger;

/**
 * Logs of the CNC (remote jobs) transaction, collected into the "cnc" JSON logs.
 */
public class CncTransaction
{
    private static final JsonLogger.Transaction cnc = JsonLogger.getTransaction("cnc");

    private CncTransaction()
    {
    }

    public static void d(String tag, Object... msg)
    {
        cnc.log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg)
    {
        cnc.log(android.util.Log.INFO, tag, msg);
    }

    public static void e(String tag, Object... msg)
    {
        cnc.log(android.util.Log.ERROR, tag, msg);
    }

    public static void incrementCounter()
    {
        cnc.incrementCounter();
    }

    public static int getTransactionId()
    {
        return cnc.getTransactionId();
    }

    public static void resetTransactionId()
    {
        cnc.resetTransactionId();
    }
}
