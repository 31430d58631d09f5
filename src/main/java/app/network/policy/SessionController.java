package app.network.policy;

/**
 * Schedules and cancels the alarms of a session limit.
 */
public interface SessionController {
    /**
     * Cancels the scheduled warning and timeout alarms.
     */
    void cancelAlert();

    /**
     * Starts the session control; the alarms are delivered to the receiver class c. active=true
     * starts a new session, false restores the stored one.
     */
    void startControl(Class c, boolean active);
}
