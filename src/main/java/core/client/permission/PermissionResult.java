package core.client.permission;

/**
 * What the user last answered to a permission request.
 */
public enum PermissionResult {
    GRANTED,
    DENIED
}
