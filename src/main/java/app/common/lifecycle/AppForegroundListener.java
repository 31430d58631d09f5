package app.common.lifecycle;

/**
 * Told by ActivityVisibility when the app comes to the foreground, that is when one of its
 * screens becomes visible while none was.
 */
public interface AppForegroundListener {
    void onAppInForeground();
}
