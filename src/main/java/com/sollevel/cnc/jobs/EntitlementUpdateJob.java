/*
 * Job for entitlement-update that supplies a subscriptions URL plus an API key name and value read
 * from the job data.
 */
package com.sollevel.cnc.jobs;

import android.content.Context;

import app.core.AppStrings;

import java.util.HashMap;

public class EntitlementUpdateJob extends AbstractJob
{
    EntitlementUpdateJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(EntitlementUpdateJob.class.getName(), jobId, command, jobData);
    }
    /**
     * Fills each {version} from the entitlement_subscriptions_url_version string resource, so the
     * version comes from the app's resources and not from the job data.
     */
    public String getEntitlementSubscriptionsUrl(Context context)
    {
        String subscriptionsUrl = super.getJobData("subscriptionsUrl");
        // replace {version} with the subscriptions url version
        return subscriptionsUrl.replace("{version}",
                context.getString(AppStrings.entitlement_subscriptions_url_version));
    }

    /**
     * Both API key getters return an empty string when their entry is absent.
     */
    public String getApiKeyName()
    {
        return super.getJobData("apiKeyName");
    }
    public String getApiKeyValue()
    {
        return super.getJobData("apiKeyValue");
    }
}
