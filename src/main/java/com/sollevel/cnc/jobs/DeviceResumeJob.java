/*
 * Job for device-resume; it adds nothing beyond the base data and state.
 */
package com.sollevel.cnc.jobs;

import java.util.HashMap;

public class DeviceResumeJob extends AbstractJob
{
    DeviceResumeJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(DeviceResumeJob.class.getName(), jobId, command, jobData);
    }
}
