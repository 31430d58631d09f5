package core.client.permission;

/**
 * Told by the engine (DeviceCheckFactory.setPermissionCallback) that it waits for a permission the
 * user has not given, so that the screen can explain and ask for it.
 */
public interface PermissionListener {
    void onPermissionRequest(PermissionRequest request, PermissionResult result);
}
