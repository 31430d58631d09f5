/*
 * Job for the device-activate command whose getters read activation-related URLs from the job
 * data, each returning an empty string when its key is absent.
 */
package com.sollevel.cnc.jobs;

import java.util.HashMap;

public class DeviceActivateJob extends AbstractJob
{
    DeviceActivateJob(String jobId, String command, HashMap<String, String> jobData)
    {
        // Records its own class name in the base class along with the received fields.
        super(DeviceActivateJob.class.getName(), jobId, command, jobData);
    }

    public String getActivationLoginUrl() { return super.getJobData("url.activationLogin"); }
    public String getActivationUpdateUrl() { return super.getJobData("url.update"); }
    public String getDynamicCodeValidationUrl() { return super.getJobData("url.dynamicCodeValidation"); }
    public String getDynamicTokenValidationUrl() { return super.getJobData("url.dynamicTokenValidation"); }
    public String getProfileFinderUrl() { return super.getJobData("url.profileFinder"); }
    public String getWebWizardActivationUrl() { return super.getJobData("url.webWizrdActivation"); }
}
