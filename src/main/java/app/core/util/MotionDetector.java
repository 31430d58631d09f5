package app.core.util;

/**
 * Whether the device is moving. This build has no motion sensor source, so the device counts as
 * stationary.
 */
public class MotionDetector {
    public static boolean isMoving() {
        return false;
    }
}
