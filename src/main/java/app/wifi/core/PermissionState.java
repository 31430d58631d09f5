package app.wifi.core;

/**
 * Whether usage tracking may run: enabled, or waiting for the usage access or the phone state
 * permission.
 */
public enum PermissionState {
    ENABLED,
    USAGE_PERMISSION_REQUIRED,
    PHONE_STATE_PERMISSION_REQUIRED
}
