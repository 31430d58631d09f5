package com.sollevel.cnc;

import com.sollevel.cnc.jobs.Job;

/**
 * <b>JobLookUpResult</b> is the outcome of internal job look up
 */

public interface JobLookUpResult
{
    /**
     * Is the job look up still in progress?
     */
    boolean isLooking();

    /**
     * Gets the job that matches search criteria
     */
    Job getLookUpJob();
}
