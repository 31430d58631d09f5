/*
 * Job for service-config that exposes service endpoints and a DNS suffix sent by cnc, one getter
 * per job-data key. Most getters return their entry as it is, or an empty string when the key is
 * absent. The two SDK activation getters also fill a {version} placeholder from a string resource.
 * The activation, profile finder and web wizard getters read the same keys as DeviceActivateJob,
 * so both job types can carry those URLs.
 */
package com.sollevel.cnc.jobs;

import android.content.Context;

import app.core.AppStrings;

import java.util.HashMap;

public class ServiceConfigJob extends AbstractJob
{
    ServiceConfigJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(ServiceConfigJob.class.getName(), jobId, command, jobData);
    }

    public String getKronosDns() { return super.getJobData("dns.kronosSuffix"); }
    public String getPushRegistrationUrl() { return super.getJobData("url.pushRegistration"); }
    public String getPushRegistrationAckUrl() { return super.getJobData("url.pushAcknowledgment"); }
    public String getKronosKeyExchangesUrl() { return super.getJobData("url.kronosKeyExchange"); }
    public String getDsRegistrationUrl() { return super.getJobData("url.dsRegistration"); }
    public String getKronosRestApQueryUrl() { return super.getJobData("url.kronosRestAPQuery"); }
    public String getSqmClientUrl() { return super.getJobData("url.sqmClient"); }
    public String getAidFeedUrl() { return super.getJobData("url.aidFeed"); }
    public String getAcaCredentialCheckUrl() { return super.getJobData("url.credentialsCheck"); }
    public String getAcaCredentialReissueUrl() { return super.getJobData("url.acaCredReissue"); }
    public String getAcaMigrationUrl() { return super.getJobData("url.acaMigration"); }
    /**
     * Replaces every {version} with the sdk_activation_url_version resource; a missing
     * url.sdkActivation key yields an empty string.
     */
    public String getSdkActivationUrl(Context context)
    {
        String sdkactivationUrl = super.getJobData("url.sdkActivation");

        return sdkactivationUrl.replace("{version}",
                context.getString(AppStrings.sdk_activation_url_version));
    }

    /**
     * Works like getSdkActivationUrl but uses its own key and the
     * sdk_voucher_activation_url_version resource, so the two versions can differ.
     */
    public String getSdkVoucherActivationUrl(Context context)
    {
        String sdkVoucheractivationUrl = super.getJobData("url.sdkVoucherActivation");

        return sdkVoucheractivationUrl.replace("{version}",
                context.getString(AppStrings.sdk_voucher_activation_url_version));
    }
    public String getDialerIdUrl() { return super.getJobData("url.dialerId"); }
    public String getActivationLoginUrl() { return super.getJobData("url.activationLogin"); }
    public String getActivationUpdateUrl() { return super.getJobData("url.update"); }
    public String getDynamicCodeValidationUrl() { return super.getJobData("url.dynamicCodeValidation"); }
    public String getDynamicTokenValidationUrl() { return super.getJobData("url.dynamicTokenValidation"); }
    public String getProfileFinderUrl() { return super.getJobData("url.profileFinder"); }
    public String getWebWizardActivationUrl() { return super.getJobData("url.webWizrdActivation"); }
    public String getActivationConfirmationUrl() { return super.getJobData("url.activationConfirmation"); }
    public String getSqmUrl() { return super.getJobData("url.sqm"); }
    public String getSqmConnectionUrl() { return super.getJobData("url.sqmConnection"); }
    public String getLogServiceUrl() { return super.getJobData("url.logService"); }
    public String getSqmConnectionQualityUrl() { return super.getJobData("url.sqmConnectionQuality"); }
    /**
     * Lookup goes by the literal key string and not by the method name, so these two getters read
     * the oaAuthService start and stop keys.
     */
    public String getOaaAuthRequestUrl() { return super.getJobData("url.oaAuthServiceStartURL"); }
    public String getOaaSessionStopUrl() { return super.getJobData("url.oaAuthServiceStopURL"); }
    public String getIseelVerificationUrl() { return super.getJobData("url.iseelVerification"); }
    public String getUserAuthorizationUrl() { return super.getJobData("url.userAuthorization"); }
}
