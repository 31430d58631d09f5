package app.core;

/**
 * The app's logger and its named threads, reached through this holder by the screens that name
 * them as AppServices.Logger2 and AppServices.NamedThread.
 */
public final class AppServices {

    private AppServices() {
    }

    /**
     * app.device.Logger2 itself: its static calls are inherited.
     */
    public static final class Logger2 extends app.device.Logger2 {
        private Logger2() {
        }
    }

    public static class NamedThread extends app.device.NamedThread {
        public NamedThread(Runnable task, String name) {
            super(task, name);
        }
    }
}
