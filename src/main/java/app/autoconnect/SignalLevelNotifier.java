/*
 * Runnable that holds one signal level captured at construction and passes it to the listener's
 * onSignalLevelChanged when run; no range check is made here.
 */
package app.autoconnect;

/**
 * Notifier for {@code SignalLevelListener}
 */
class SignalLevelNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.SignalLevelListener listener;
    final int level;

    SignalLevelNotifier(ConnectionManager owner, ConnectionManager.SignalLevelListener listener, int level) {
        this.owner = owner;
        this.listener = listener;
        this.level = level;
    }

    @Override
    public void run() {
        listener.onSignalLevelChanged(level);
    }
}
