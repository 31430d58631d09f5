/*
 * Job for directory-update whose update URL is completed with the company ID from
 * DirectoryManager.
 */
package com.sollevel.cnc.jobs;

import android.content.Context;

import app.policy.DirectoryManager;

import java.util.HashMap;

public class DirectoryUpdateJob extends AbstractJob
{
    DirectoryUpdateJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(DirectoryUpdateJob.class.getName(), jobId, command, jobData);
    }

    /**
     * Replaces every {company_id}; for example, a/{company_id}/b with company ID C1 becomes
     * a/C1/b, and a missing updateUrl yields an empty string.
     */
    public String getUpdateUrl(Context context)
    {
        String updateUrl = super.getJobData("updateUrl");
        //replace {company_id} with the companyID from the directory manager
        return updateUrl.replace("{company_id}",
                DirectoryManager.getInstance(context).getCompanyID());

    }
}
