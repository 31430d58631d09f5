package com.sollevel.auth;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls the listener's onAuthTimeout once, the given number of seconds after start, unless stop
 * was called first. A stopped timer is not started again.
 */
public class AuthTimer {

    private final AuthTimeoutListener listener;
    private final int timeoutSecs;
    private Timer timer;

    public AuthTimer(AuthTimeoutListener listener, int timeoutSecs) {
        this.listener = listener;
        this.timeoutSecs = timeoutSecs;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("AuthTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onAuthTimeout();
            }
        }, timeoutSecs * 1000L);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
