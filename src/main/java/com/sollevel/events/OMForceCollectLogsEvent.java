package com.sollevel.events;

import app.wifi.support.logs.LogUploadCallback;

/**
 * Forces a log upload.
 */
public class OMForceCollectLogsEvent extends OMEvent {
    private LogUploadCallback logUploadCallback;
    private String logType;
    private String reason;
    /**
     * The HTTP status is kept as a String, not an int.
     */
    private String httpStatusCode;
    private String failureType;
    private boolean serviceConfigPresent;
    private String clientStatus;

    /**
     * Constructor
     * @param callback: LogUploadCallback object
     * @param logType: String object
     * @param reason: String object
     */
    public OMForceCollectLogsEvent(LogUploadCallback callback, String logType, String reason) {

        // This constructor leaves httpStatusCode, failureType and clientStatus null, and
        // serviceConfigPresent false.
        this.logUploadCallback = callback;
        this.logType = logType;
        this.reason = reason;
    }

    /**
     * failureType comes before httpStatusCode, and reason follows them. Swapped String arguments
     * still compile.
     */
    public OMForceCollectLogsEvent(LogUploadCallback callback, String logType, String failureType, String httpStatusCode,
                                   String reason, boolean serviceConfigPresent, String clientStatus) {
        this.logUploadCallback = callback;
        this.logType = logType;
        this.reason = reason;
        this.httpStatusCode = httpStatusCode;
        this.failureType = failureType;
        this.serviceConfigPresent = serviceConfigPresent;
        this.clientStatus = clientStatus;
    }

    /**
     * @return String: clientStatus
     */
    public String getClientStatus() {
        return clientStatus;
    }

    /**
     * @return String: failure type
     */
    public String getFailureType() {
        return failureType;
    }

    /**
     * @return String: httpStatusCode
     */
    public String getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * @return String: logType
     */
    public String getLogType() {
        return logType;
    }

    public LogUploadCallback getLogUploadCallback() {
        return logUploadCallback;
    }

    /**
     * @return String: reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * @return Boolean: Is a serviceConfig Present?
     */
    public boolean isServiceConfigPresent() {
        return serviceConfigPresent;
    }
}
