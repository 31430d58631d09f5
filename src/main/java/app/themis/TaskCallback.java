package app.themis;

/**
 * Time checks of the key exchanges.
 */
class TaskCallback {

    /**
     * True when at least interval ms have passed since lastTime, as seen at now. A lastTime in the
     * future (a stored "do not call before" time) is not elapsed until now reaches it.
     */
    static boolean isIntervalElapsed(long now, long interval, long lastTime) {
        return now - lastTime >= interval;
    }
}
