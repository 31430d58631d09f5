/*
 * Persists each service configuration URL as a string under its own key in the service_config_pref
 * SharedPreferences file, for ServiceConfigManager to write from jobs and read back. Each setter
 * opens an editor, puts one value and commits it, so each write stands alone. Getters return an
 * empty string for a key that was never written or has been cleared.
 */
package com.sollevel.cnc.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

/**
 * Persistent storage helper class for storing service configuration URLs.
 */
class ServiceConfigStore {
  /**
   * Opened once in the constructor and shared by every accessor. It is the only state the class
   * holds.
   */
  private SharedPreferences prefs;

  ServiceConfigStore(Context context) {
    // Mode 0 is Context.MODE_PRIVATE, so only this app can read or write the file.
    prefs = context.getSharedPreferences("service_config_pref", 0);
  }

  void clearAll() {
    Editor editor = prefs.edit();
    // Clear followed by commit removes every key in the file, including those that have no getter
    // here.
    editor.clear();
    editor.commit();
  }

  String getAcaCredentialCheckUrl() {
    // The empty-string default means an unset key reads as empty rather than null. The manager
    // depends on this when it calls replace on the result.
    return prefs.getString("aca_credential_check_url", "");
  }

  /**
   * Passing null to putString removes the key. For example, a job whose value for this URL is null
   * erases any stored one, and the getter then returns an empty string.
   */
  void setAcaCredentialCheckUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("aca_credential_check_url", value);
    // commit writes synchronously before returning, so the value is on disk when the setter ends.
    // The manager's run of setters therefore makes one write per URL.
    editor.commit();
  }

  String getAcaCredentialReissueUrl() {
    return prefs.getString("aca_credential_reissue_url", "");
  }

  void setAcaCredentialReissueUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("aca_credential_reissue_url", value);
    editor.commit();
  }

  String getAcaMigrationUrl() {
    return prefs.getString("aca_migration_url", "");
  }

  void setAcaMigrationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("aca_migration_url", value);
    editor.commit();
  }
  
  String getActivationConfirmationUrl() {
    return prefs.getString("activation_confirmation_url", "");
  }
  
  void setActivationConfirmationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("activation_confirmation_url", value);
    editor.commit();
  }
  
  String getActivationLoginUrl() {
    return prefs.getString("activation_login_url", "");
  }
  
  void setActivationLoginUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("activation_login_url", value);
    editor.commit();
  }
  
  String getActivationUpdateUrl() {
    return prefs.getString("activation_update_url", "");
  }
  
  void setActivationUpdateUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("activation_update_url", value);
    editor.commit();
  }
  
  String getAidFeedUrl() {
    return prefs.getString("aid_feed_url", "");
  }
  
  void setAidFeedUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("aid_feed_url", value);
    editor.commit();
  }  

  String getDialerIdUrl() {
    return prefs.getString("dialer_id_url", "");
  }

  void setDialerIdUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("dialer_id_url", value);
    editor.commit();
  }

  /**
   * Returns the file's full key-to-value map, which includes write-only keys such as
   * push_registration_ack_url and sdk_activation_url.
   */
  Map<String, ?> getAll() {
    return prefs.getAll();
  }

  String getDsRegistrationUrl() {
    return prefs.getString("ds_registration_url", "");
  }

  void setDsRegistrationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("ds_registration_url", value);
    editor.commit();
  }
  
  String getDynamicCodeValidationUrl() {
    return prefs.getString("dynamic_code_validation_url", "");
  }
  
  void setDynamicCodeValidationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("dynamic_code_validation_url", value);
    editor.commit();
  }
  
  String getIseelVerificationUrl() {
    return prefs.getString("iseel_verification_url", "");
  }
  
  void setIseelVerificationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("iseel_verification_url", value);
    editor.commit();
  }
  
  String getDynamicTokenValidationUrl() {
    return prefs.getString("dynamic_token_validation_url", "");
  }
  
  void setDynamicTokenValidationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("dynamic_token_validation_url", value);
    editor.commit();
  }

  String getKronosDns() {
    return prefs.getString("kronos_dns", "");
  }

  void setKronosDns(String value) {
    Editor editor = prefs.edit();
    editor.putString("kronos_dns", value);
    editor.commit();
  }

  String getKronosKeyExchangesUrl() {
    return prefs.getString("kronos_key_exchanges_url", "");
  }

  void setKronosKeyExchangesUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("kronos_key_exchanges_url", value);
    editor.commit();
  }

  String getKronosRestApQueryUrl() {
    // The key says rest_ap rather than rest_ap_query. The getter and setter must keep using this
    // same key, because values already stored are found only under it.
    return prefs.getString("kronos_rest_ap_url", "");
  }

  void setKronosRestApQueryUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("kronos_rest_ap_url", value);
    editor.commit();
  }

  String getLogServiceUrl() {
    return prefs.getString("log_service_url", "");
  }

  void setLogServiceUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("log_service_url", value);
    editor.commit();
  }
  
  
  String getOaaAuthRequestUrl() {
    // The key has an upper-case R. Preference keys are case-sensitive, so this getter and its
    // setter must keep this exact spelling to see each other's value.
    return prefs.getString("oaa_auth_Request_url", "");
  }
  
  void setOaaAuthRequestUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("oaa_auth_Request_url", value);
    editor.commit();
  }
  
  String getOaaSessionStopUrl() {
    return prefs.getString("oaa_session_stop_url", "");
  }
  
  void setOaaSessionStopUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("oaa_session_stop_url", value);
    editor.commit();
  }
  
  String getProfileFinderUrl() {
    return prefs.getString("profile_finder_url", "");
  }
  
  void setProfileFinderUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("profile_finder_url", value);
    editor.commit();
  }
  
  /**
   * No getter reads this key. Its value is visible only through getAll, as with the SDK, voucher
   * and web wizard activation keys below.
   */
  void setPushRegistrationAckUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("push_registration_ack_url", value);
    editor.commit();
  }
  
  String getPushRegistrationUrl() {
    return prefs.getString("push_registration_url", "");
  }
  
  void setPushRegistrationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("push_registration_url", value);
    editor.commit();
  }
  
  void setSdkActivationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("sdk_activation_url", value);
    editor.commit();
  }
  
  String getSqmClientUrl() {
    return prefs.getString("sqm_client_url", "");
  }

  void setSqmClientUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("sqm_client_url", value);
    editor.commit();
  }

  String getSqmConnectionQualityUrl() {
    return prefs.getString("sqm_connection_quality_url", "");
  }

  void setSqmConnectionQualityUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("sqm_connection_quality_url", value);
    editor.commit();
  }

  String getSqmConnectionUrl() {
    return prefs.getString("sqm_connection_url", "");
  }

  void setSqmConnectionUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("sqm_connection_url", value);
    editor.commit();
  }

  String getSqmUrl() {
    return prefs.getString("sqm_url", "");
  }

  void setSqmUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("sqm_url", value);
    editor.commit();
  }
  
  String getUserAuthorizationUrl() {
    return prefs.getString("user_authorization_url", "");
  }
  
  void setUserAuthorizationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("user_authorization_url", value);
    editor.commit();
  }
  
  void setSdkVoucherActivationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("sdk_voucher_activation_url", value);
    editor.commit();
  }
  
  void setWebWizardActivationUrl(String value) {
    Editor editor = prefs.edit();
    editor.putString("web_wizard_activation_url", value);
    editor.commit();
  }
}
