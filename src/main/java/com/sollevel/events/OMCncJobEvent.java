package com.sollevel.events;

import com.sollevel.cnc.jobs.Job;

/**
 * Carries a CNC job and whether one is available.
 */
public class OMCncJobEvent
        extends OMEvent {
    public enum CncJobType {
        job_available,
        job_not_available,
    }

    private Job job;
    private CncJobType type;
    private String lookUpCommand;

    /**
     * This constructor leaves lookUpCommand null.
     */
    public OMCncJobEvent(Job job, CncJobType type) {
        this.job = job;
        this.type = type;
    }

    /**
     *
     * @param job   - Job to be processed.
     * @param type  - Type of Job.
     * @param lookUpCommand - CNC lookup command.
     */
    public OMCncJobEvent(Job job, CncJobType type, String lookUpCommand) {
        this.job = job;
        this.type = type;
        this.lookUpCommand = lookUpCommand;
    }

    public Job getJob() {
        return job;
    }

    /**
     *
     * @return  - CNC lookup command.
     */
    public String getLookUpCommand() {
        return lookUpCommand;
    }

    public CncJobType getType() {
        return type;
    }
}
