/*
 * Stores the outcome of one CNC job as its id, command, JobState, a success flag and a message.
 * All are set once in the constructor and only read through getters.
 */
package com.sollevel.events;

import app.core.model.JobState;

/**
 * Reports the completion (or failure) of a CNC job.
 */
public class OMCncJobReportEvent
        extends OMEvent {
    private String jobId;
    private String command;

    private JobState jobState;
    private boolean success;
    private String errorMessage;

    /**
     * The message parameter is saved into errorMessage whatever the success value is, and
     * arguments are stored without checks.
     */
    public OMCncJobReportEvent(String jobId, String command, JobState jobState,
                               boolean success, String message) {
        this.jobId = jobId;
        this.command = command;
        this.success = success;
        this.errorMessage = message;
        this.jobState = jobState;
    }

    public String getCommand() {
        return command;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getJobId() {
        return jobId;
    }

    public JobState getJobState() {
        return jobState;
    }

    public boolean isSuccess() {
        return success;
    }
}
