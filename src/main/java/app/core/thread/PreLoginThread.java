package app.core.thread;

import app.device.Logger2;

/**
 * Started by the Devicescape helper right before it hands the login to the hotspot library. It is
 * given nothing to work on, so it only records in the log that a hotspot login is starting.
 */
public class PreLoginThread extends Thread {

    public PreLoginThread() {
        super("SMC.PreLoginThread");
    }

    @Override
    public void run() {
        Logger2.i("SMC.PreLoginThread", "hotspot login starting");
    }
}
