package app.core;

import de.telekom.gca.R;

/**
 * The app's strings that its SDK parts read, by resource id.
 */
public final class AppStrings {

    public static final int aca_credential_check_url_version = R.string.aca_credential_check_url_version;
    public static final int aca_credential_reissue_url_version = R.string.aca_credential_reissue_url_version;
    public static final int aca_key_value = R.string.aca_key_value;
    public static final int aca_migration_url_version = R.string.aca_migration_url_version;
    public static final int app_name = R.string.app_name;
    public static final int app_usage_other = R.string.app_usage_other;
    public static final int bite = R.string.bite;
    public static final int dialer_id_url_version = R.string.dialer_id_url_version;
    public static final int ds_registration_url_version = R.string.ds_registration_url_version;
    public static final int entitlement_subscriptions_url_version = R.string.entitlement_subscriptions_url_version;
    public static final int entity_name = R.string.entity_name;
    public static final int exabyte = R.string.exabyte;
    public static final int gigabyte = R.string.gigabyte;
    public static final int ipass_configuration_version = R.string.ipass_configuration_version;
    public static final int ipass_internal_version_number = R.string.ipass_internal_version_number;
    public static final int kilobyte = R.string.kilobyte;
    public static final int log_service_url_version = R.string.log_service_url_version;
    public static final int log_upload_battery_threshold = R.string.log_upload_battery_threshold;
    public static final int megabyte = R.string.megabyte;
    public static final int oaa_auth_request_url_version = R.string.oaa_auth_request_url_version;
    public static final int oaa_session_stop_url_version = R.string.oaa_session_stop_url_version;
    public static final int petabyte = R.string.petabyte;
    public static final int response_sub_string = R.string.response_sub_string;
    public static final int sdk_activation_url_version = R.string.sdk_activation_url_version;
    public static final int sdk_voucher_activation_url_version = R.string.sdk_voucher_activation_url_version;
    public static final int target_class = R.string.target_class;
    public static final int terabyte = R.string.terabyte;
    public static final int zetabyte = R.string.zetabyte;

    private AppStrings() {
    }
}
