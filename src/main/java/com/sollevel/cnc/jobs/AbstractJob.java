/*
 * Holds the id, command, key-value job data and state shared by every concrete job; subclasses add
 * getters that read their own keys through getJobData.
 */
package com.sollevel.cnc.jobs;

import app.core.model.JobState;

import java.util.HashMap;

abstract class AbstractJob implements Job
{
    /**
     * Null until setState is first called.
     */
    private JobState state;
    private String jobId;
    private String command;
    private String jobClassName;
    private HashMap<String, String> jobData;

    AbstractJob(String jobClassName, String jobId, String command, HashMap<String, String> jobData)
    {
        this.jobClassName = jobClassName;
        this.jobId = jobId;
        this.command = command;
        this.jobData = jobData;
    }

    @Override
    public String getCommand()
    {
        return this.command;
    }

    /**
     * Returns an empty string when the map is null or lacks the key, so the URL getters in
     * subclasses can call replace on the result without a null check.
     */
    public String getJobData(String key)
    {
        if (jobData != null && jobData.containsKey(key))
        {
            return jobData.get(key);
        } else
            return "";
    }

    @Override
    public String getJobId()
    {
        return this.jobId;
    }

    @Override
    public JobState getState()
    {
        return this.state;
    }

    @Override
    public void setState(JobState jobState)
    {
        this.state = jobState;
    }
}
