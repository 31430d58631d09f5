package com.sollevel.jsonlog.logger;

import com.sollevel.jsonlog.LogCollector;

/**
 * Logs of the activation (provisioning) transaction, collected into the "activation" JSON logs.
 */
public class ActivationTransaction
{
    private static final String LOG_TAG = "SMC.ActivationTransaction";
    private static final JsonLogger.Transaction activation = JsonLogger.getTransaction("activation");

    private ActivationTransaction()
    {
    }

    public static void v(String tag, Object... msg)
    {
        activation.log(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, Object... msg)
    {
        activation.log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg)
    {
        activation.log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg)
    {
        activation.log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg)
    {
        activation.log(android.util.Log.ERROR, tag, msg);
    }

    /**
     * Writes the activation logs with the activation's status into a JSON log file (when log
     * collection has been started, see LogCollector.getInstance).
     */
    public static void collectLog(String status)
    {
        activation.logDiag(LOG_TAG, "collecting activation logs, status=", status);
        LogCollector collector = LogCollector.getInstance(null);
        if (collector != null)
        {
            collector.collectActivationLogsInSync(activation.getTransactionId(), status);
        }
    }

    public static void incrementCounter()
    {
        activation.incrementCounter();
    }

    public static int getTransactionId()
    {
        return activation.getTransactionId();
    }

    public static void resetTransactionId()
    {
        activation.resetTransactionId();
    }
}
