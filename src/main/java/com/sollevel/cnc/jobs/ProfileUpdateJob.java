/*
 * Job for profile-update whose update URL receives the DirectoryManager company ID in place of
 * {company_id}.
 */
package com.sollevel.cnc.jobs;

import android.content.Context;

import app.policy.DirectoryManager;

import java.util.HashMap;

public class ProfileUpdateJob extends AbstractJob
{
    ProfileUpdateJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(ProfileUpdateJob.class.getName(), jobId, command, jobData);
    }

    /**
     * Returns an empty string when updateUrl is absent, since replacing within an empty string
     * changes nothing.
     */
    public String getUpdateUrl(Context context)
    {
        String updateUrl = super.getJobData("updateUrl");

        return updateUrl.replace("{company_id}",
                DirectoryManager.getInstance(context).getCompanyID());

    }
}
