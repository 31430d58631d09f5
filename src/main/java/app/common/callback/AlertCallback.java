package app.common.callback;

/**
 * Receives the user's answer to an alert that a policy raised: accepted, or the default action
 * (any other button or a dismissal).
 */
public interface AlertCallback {
    void onAccept();

    void onDefault();
}
