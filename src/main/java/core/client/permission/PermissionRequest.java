package core.client.permission;

/**
 * The permission the engine waits for: the location permission, without which it gets no scan
 * results.
 */
public enum PermissionRequest {
    LOCATION
}
