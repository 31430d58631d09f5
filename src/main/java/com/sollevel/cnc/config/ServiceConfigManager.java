/*
 * Keeps the service endpoint URLs that arrive in service-config jobs and hands them back to
 * callers. One instance is created by getInstance. It owns a ServiceConfigStore and subscribes a
 * listener for OMCncJobEvent on the event bus. When a job_available event carries the
 * service-config command, the listener reports IN_PROGRESS and passes the job to
 * saveServiceConfigUrls, which writes each URL and reports COMPLETED with a success flag. Getters
 * read the values back, and several of them fill a {version} placeholder from a string resource.
 */
package com.sollevel.cnc.config;

import android.content.Context;

import app.core.AppStrings;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.core.model.JobState;

import com.sollevel.cnc.CncJobReporter;
import com.sollevel.cnc.jobs.ServiceConfigJob;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.jsonlog.logger.Log;

import java.util.Map;

/**
 * Service configuration manager.
 */
public class ServiceConfigManager {
  private static final String TAG = "SMC.ServiceConfig";
  /**
   * Set by the first getInstance call and kept for the life of the process, so later calls get the
   * same object whatever context they pass.
   */
  private static ServiceConfigManager instance;
  /**
   * Context from the first getInstance call. It is used for the version string resources, for the
   * job's SDK URL getters and, from the listener, to reach the singleton.
   */
  private Context context;
  private ServiceConfigStore store;

  /**
   * Private, so construction goes only through getInstance. The store is built before the listener
   * subscribes, so an event delivered at once already finds it ready.
   */
  private ServiceConfigManager(Context context) {
    this.context = context;
    store = new ServiceConfigStore(context);
    EventBus.getInstance().subscribe(OMCncJobEvent.class, new JobEventListener());
  }

  /**
   * Synchronized, so two threads that race on first use cannot build two managers and thus cannot
   * subscribe two listeners.
   */
  public static synchronized ServiceConfigManager getInstance(Context context) {
    if (instance == null) {
      instance = new ServiceConfigManager(context);
    }
    return instance;
  }

  /**
   * Clear shared prefrence store.
   */
  public void clearStore() {
    // Removes every stored URL. Until the next service-config job, every getter then returns an
    // empty string.
    store.clearAll();
  }

  public String getAcaCredentialCheckUrl() {
    return store.getAcaCredentialCheckUrl().replace("{version}",
        context.getString(AppStrings.aca_credential_check_url_version));
  }

  public String getAcaCredentialReissueUrl() {
    return store.getAcaCredentialReissueUrl().replace("{version}",
        context.getString(AppStrings.aca_credential_reissue_url_version));
  }

  public String getAcaMigrationUrl() {
    return store.getAcaMigrationUrl().replace("{version}",
        context.getString(AppStrings.aca_migration_url_version));
  }

  /**
   * Returned exactly as stored, with no {version} substitution, unlike the ACA, dialer id, DS
   * registration, log service and OAA getters.
   */
  public String getActivationConfirmationUrl() {
    return store.getActivationConfirmationUrl();
  }

  public String getActivationLoginUrl() {
    return store.getActivationLoginUrl();
  }

  public String getActivationUpdateUrl() {
    return store.getActivationUpdateUrl();
  }

  public String getAidFeedUrl() {
    return store.getAidFeedUrl();
  }

  /**
   * Holds every key in the backing preferences. That includes values that saveServiceConfigUrls
   * writes but that have no getter here, such as the SDK, voucher and web wizard activation URLs
   * and the push registration ack URL.
   */
  public Map<String, ?> getAll() {
    return store.getAll();
  }

  public String getDialerIdUrl() {
    return store.getDialerIdUrl().replace("{version}",
        context.getString(AppStrings.dialer_id_url_version));
  }

  public String getDsRegistrationUrl() {
    return store.getDsRegistrationUrl().replace("{version}",
        context.getString(AppStrings.ds_registration_url_version));
  }

  public String getDynamicCodeValidationUrl() {
    return store.getDynamicCodeValidationUrl();
  }

  public String getDynamicTokenValidationUrl() {
    return store.getDynamicTokenValidationUrl();
  }
  
  public String getIseelVerification() {
    return store.getIseelVerificationUrl();
  }

  public String getKronosDns() {
    return store.getKronosDns();
  }

  public String getKronosKeyExchangesUrl() {
    return store.getKronosKeyExchangesUrl();
  }

  public String getKronosRestApQueryUrl() {
    return store.getKronosRestApQueryUrl();
  }

  public String getLogServiceUrl() {
    return store.getLogServiceUrl().replace("{version}",
        context.getString(AppStrings.log_service_url_version));
  }

  public String getOaaAuthRequestUrl() {
    return store.getOaaAuthRequestUrl().replace("{version}",
        context.getString(AppStrings.oaa_auth_request_url_version));
  }

  public String getOaaSessionStopURL() {
    return store.getOaaSessionStopUrl().replace("{version}",
        context.getString(AppStrings.oaa_session_stop_url_version));
  }

  public String getProfileFinderUrl() {
    return store.getProfileFinderUrl();
  }

  public String getPushRegistrationUrl() {
    return store.getPushRegistrationUrl();
  }

  public String getSqmClientUrl() {
    return store.getSqmClientUrl();
  }

  public String getSqmConnectionQualityUrl() {
    return store.getSqmConnectionQualityUrl();
  }

  public String getSqmConnectionUrl() {
    return store.getSqmConnectionUrl();
  }

  public String getSqmUrl() {
    return store.getSqmUrl();
  }

  public String getUserAuthorizationUrl() {
    return store.getUserAuthorizationUrl();
  }

  /**
   * Save all the URLs in the job into the store and report the job result.
   */
  public void saveServiceConfigUrls(ServiceConfigJob job) {
    // Stays false for a null job, which returns without sending any report. It is set true before
    // the writes and cleared only if one of them throws.
    boolean result = false;
    if (job != null) {
      result = true;
      // Each store setter commits on its own. If a later call throws, the values written before it
      // stay saved, and the job is still reported, with result false.
      try {
        store.setAcaCredentialCheckUrl(job.getAcaCredentialCheckUrl());
        store.setAcaCredentialReissueUrl(job.getAcaCredentialReissueUrl());
        store.setAcaMigrationUrl(job.getAcaMigrationUrl());
        store.setDialerIdUrl(job.getDialerIdUrl());
        store.setDsRegistrationUrl(job.getDsRegistrationUrl());
        store.setKronosDns(job.getKronosDns());
        store.setKronosKeyExchangesUrl(job.getKronosKeyExchangesUrl());
        store.setKronosRestApQueryUrl(job.getKronosRestApQueryUrl());
        store.setLogServiceUrl(job.getLogServiceUrl());
        store.setSqmClientUrl(job.getSqmClientUrl());
        store.setSqmUrl(job.getSqmUrl());
        store.setSqmConnectionQualityUrl(job.getSqmConnectionQualityUrl());
        store.setSqmConnectionUrl(job.getSqmConnectionUrl());
        store.setAidFeedUrl(job.getAidFeedUrl());
        store.setOaaAuthRequestUrl(job.getOaaAuthRequestUrl());
        store.setOaaSessionStopUrl(job.getOaaSessionStopUrl());
        store.setPushRegistrationUrl(job.getPushRegistrationUrl());
        store.setPushRegistrationAckUrl(job.getPushRegistrationAckUrl());
        store.setActivationConfirmationUrl(job.getActivationConfirmationUrl());
        store.setUserAuthorizationUrl(job.getUserAuthorizationUrl());
        store.setProfileFinderUrl(job.getProfileFinderUrl());
        store.setSdkActivationUrl(job.getSdkActivationUrl(context));
        store.setSdkVoucherActivationUrl(job.getSdkVoucherActivationUrl(context));
        store.setWebWizardActivationUrl(job.getWebWizardActivationUrl());
        store.setDynamicCodeValidationUrl(job.getDynamicCodeValidationUrl());
        store.setDynamicTokenValidationUrl(job.getDynamicTokenValidationUrl());
        store.setActivationLoginUrl(job.getActivationLoginUrl());
        store.setActivationUpdateUrl(job.getActivationUpdateUrl());
        store.setIseelVerificationUrl(job.getIseelVerificationUrl());
      } catch (Exception e) {
        // Only the exception message is logged. The failure travels on through the false result in
        // the report sent below.
        Log.e(TAG, e.getMessage());
        result = false;
      }

      // report job result
      CncJobReporter.sendJobReport(job.getJobId(), JobState.COMPLETED, result, "");
    }
  }

  /**
   * Inner class for listening to cnc job events.
   */
  private class JobEventListener extends EventSubscriber<OMCncJobEvent> {

    /**
     * Called by the event bus for each OMCncJobEvent. Null events and events of any type other
     * than job_available are ignored.
     */
    @Override
    public void onEvent(final OMCncJobEvent event) {
      // Locks the single listener object, so two deliveries never run the save at the same time.
      synchronized (this) {
        if (event == null)
          return;

        switch (event.getType()) {
          // Only jobs whose command equals service-config are handled. Such a job is cast to
          // ServiceConfigJob, so whatever publishes the event must supply that type for this
          // command.
          case job_available:
            // check whether it is for this manager
            if (event.getJob().getCommand().equals("service-config")) {
              // report in-progress
              CncJobReporter.sendJobReport(event.getJob().getJobId(), JobState.IN_PROGRESS, false,
                  "");
              // do processing
              ServiceConfigManager.getInstance(context).saveServiceConfigUrls(
                  (ServiceConfigJob) event.getJob());
            }
            break;
          default:
            break;
        }
      }
    }
  }
}
