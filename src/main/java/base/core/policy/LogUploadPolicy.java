package base.core.policy;

import java.util.List;

/**
 * The log upload part of the connection policy: the status codes for which no connection logs
 * are collected.
 */
public class LogUploadPolicy {

    private static LogUploadPolicy instance;

    private List<Integer> logUploadPolicyErrors;

    private LogUploadPolicy() {
    }

    public static synchronized LogUploadPolicy getInstance() {
        if (instance == null)
            instance = new LogUploadPolicy();
        return instance;
    }

    /**
     * The status codes that skip log collection; null when the policy names none.
     */
    public List<Integer> getLogUploadPolicyErrors() {
        return logUploadPolicyErrors;
    }
}
