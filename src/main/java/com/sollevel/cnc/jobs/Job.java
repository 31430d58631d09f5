package com.sollevel.cnc.jobs;

import app.core.model.JobState;

/**
 * <b>Job</b> is a single unit of work received from cnc.
 */
public interface Job
{
    /**
     * Gets the instruction attributed to this particular job.
     */
    String getCommand();

    /**
     * Gets the transaction id that requested or associated with this job
     */
    String getJobId();

    /**
     * Gets the job's current state
     */
    JobState getState();

    /**
     * Sets this job state to one of predefined job states.
     */
    void setState(JobState jobState);
}
