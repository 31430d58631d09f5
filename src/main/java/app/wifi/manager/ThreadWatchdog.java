package app.wifi.manager;

import com.sollevel.jsonlog.logger.JsonLogger;

/**
 * Checks on a worker thread some time after it was started, and interrupts it if it still runs.
 */
class ThreadWatchdog implements Runnable {

	final WifiConnectionManager owner;
	final Thread thread;

	ThreadWatchdog(WifiConnectionManager owner, Thread thread) {
		this.owner = owner;
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.isAlive()) {
			JsonLogger.e("OM.WifiManager", "thread ", thread.getName(), " still running, interrupting it");
			thread.interrupt();
		}
	}
}
