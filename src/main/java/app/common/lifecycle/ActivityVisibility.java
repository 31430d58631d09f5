package app.common.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether one of the app's screens is visible. The screens report it from onResume (true) and
 * onPause (false); when the app turns visible, the foreground listeners are told, on the thread
 * of the resuming screen. A listener may remove itself while it is told.
 */
public class ActivityVisibility {

    private static volatile boolean visible = false;

    private static final CopyOnWriteArrayList<AppForegroundListener> listeners =
            new CopyOnWriteArrayList<AppForegroundListener>();

    public static boolean isAppInForeground() {
        return visible;
    }

    public static void setActivityVisibilityState(boolean isVisible) {
        boolean wasVisible = visible;
        visible = isVisible;
        if (isVisible && !wasVisible) {
            for (AppForegroundListener listener : listeners) {
                listener.onAppInForeground();
            }
        }
    }

    public static void addAppInForegroundListener(AppForegroundListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void removeAppInForegroundListener(AppForegroundListener listener) {
        listeners.remove(listener);
    }
}
