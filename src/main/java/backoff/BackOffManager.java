package backoff;

import app.device.Logger2;
import app.core.model.ConnectionStatus;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;

import com.sollevel.events.OMConnectionProgressEvent;

import java.security.SecureRandom;

/**
 * Tracks when the next retry is allowed after failures. The delay is either a fixed default in
 * minutes or a doubling exponential step, plus up to 29 seconds of jitter. The constructor
 * subscribes to connection events, so uninitialize() must be called to unsubscribe.
 */
public class BackOffManager {

	private double lastExponentialBackOffMin = 0;
	private int exponentialRetryCount = 0;

	private int maxBackOffMin = 8;
	private int defaultBackOffMin = 5;  //default back off time 
	private long lastCallTime;
	private long nextCallTimeMs = 0;
	private int thresholdCount = 0;

	private final int millisPerMinute = 60 * 1000;
	private final int jitterSeconds = 30;
	private boolean backoffStarted;
	private boolean resetOnNetworkSwitch;
	private BackOffUnit backOffUnit = BackOffUnit.MINUTES;

	private SecureRandom random;
	private NetworkSwitchListener connectionListener;

	/**
	 * Indicates the unit of retry in minutes or hours.
	 */
	public enum BackOffUnit {
		HOURS, MINUTES;
	}

	public BackOffManager() {
		initialize();
	}

	/**
	 * Use this constructor to restore the backoff from the last saved state
	 * 
	 * @param nextCallTimeMs
	 * @param lastExponentialBackOffMin
	 * @param exponentialRetryCount
	 */
	public BackOffManager(long nextCallTimeMs, long lastExponentialBackOffMin,
			long exponentialRetryCount) {		
		initialize();
		// Saved state is restored only when a positive next call time was saved; otherwise the
		// retry count and last step start from zero.
		if (nextCallTimeMs > 0) {
			this.nextCallTimeMs = nextCallTimeMs;
			this.lastExponentialBackOffMin = lastExponentialBackOffMin;
			this.exponentialRetryCount = (int) exponentialRetryCount;
		}
	}

	/**
	 * Returns 2^count minutes and then increments the count, so calls give 1, 2, 4, 8... (60, 120,
	 * 240... in HOURS mode). Once the last step reaches or passes maxBackOffMin, that step is
	 * returned unchanged and the count stops growing. With a cap of 10, the steps are 1, 2, 4, 8,
	 * 16, 16...
	 */
	private double computeExponentialBackOff() {
		double exponentialBackOff = lastExponentialBackOffMin;

		if (exponentialBackOff < maxBackOffMin) {
			exponentialBackOff = Math.pow(2, exponentialRetryCount);
			exponentialRetryCount++;

			if (backOffUnit == BackOffUnit.HOURS) {
				exponentialBackOff *= 60;
			}
		}

		return exponentialBackOff;
	}

	private void initialize() {
		random = new SecureRandom();
		connectionListener = new NetworkSwitchListener();
		EventBus.getInstance().subscribe(OMConnectionProgressEvent.class,
				connectionListener);
	}

	/**
	 * Gets the exponential retry count from the backoff manager.
	 * 
	 * @return
	 */
	public int getExponentialRetryCount() {
		return exponentialRetryCount;
	}

	/**
	 * Gets last backoff time from the backoff manager.
	 * 
	 * @return
	 */
	public long getLastExponentialBackOffMin() {
		// Fractional minutes are truncated toward zero.
		return Double.valueOf(lastExponentialBackOffMin).longValue();
	}

	/**
	 * Gets the next call time/ retry time from the backoff manager.
	 * 
	 * @return
	 */
	public long getNextCallTimeMs() {
		return nextCallTimeMs;
	}

	/**
	 * Checks if the backoff is active, by checking if the next call time is
	 * not earlier than current time.
	 * 
	 * @return true if backoff is active, false otherwise
	 */
	public boolean isBackOffActive() {
		// A cleared next call time of 0 always reads as inactive.
		return (nextCallTimeMs >= System.currentTimeMillis());
	}

	/**
	 * Checks if the backoff is started, by checking the boolean flag.
	 * 
	 * @return true if backoff has started, false otherwise
	 */
	public boolean isBackoffStarted() {
		return backoffStarted;
	}

	/**
	 * Returns false for the first numberOfErrors calls, counting each one, then true until a
	 * reset. With 3, calls one to three return false and the fourth returns true. A value of zero
	 * or less returns true at once.
	 */
	public boolean isThresholdReached(int numberOfErrors) {
		if (thresholdCount < numberOfErrors) {
			thresholdCount++;
			return false;
		}
		return true;
	}

	/**
	 * Full reset; unlike the network-switch reset, this also restarts the exponential sequence at
	 * 1.
	 */
	public void resetBackOff() {
		nextCallTimeMs = 0;
		exponentialRetryCount = 0;
		thresholdCount = 0;
		lastExponentialBackOffMin = 0;
		backoffStarted = false;
	}

	/**
	 * Reset the back off when the current network connection is switched
	 * 
	 * @param enable
	 */
	public void resetOnNetworkSwitch(boolean enable) {
		resetOnNetworkSwitch = enable;
	}

	/**
	 * Sets the back off default interval in minutes
	 * 
	 * @param backOffInMinutes
	 */
	public void setBackOffIntervalDefaultInMin(int backOffInMinutes) {
		defaultBackOffMin = backOffInMinutes;
	}

	/*
	 * This method should be called before startBackOff
	 */
	public void setLastCallTime(long callTimeMs) {
		lastCallTime = callTimeMs;
	}

	/**
	 * Set maximum back off time for given unit, if unit is not set method will
	 * default to minutes
	 * 
	 * @param maxBackOffInMinutes
	 * @param unit
	 */
	public void setMaxBackOffTimeFor5XXSeries(int maxBackOffInMinutes,
			BackOffUnit unit) {
		// maxBackOffMin is always kept in minutes. A null unit leaves the value as minutes and
		// also makes the exponential steps minutes.
		if (unit == BackOffUnit.HOURS) {
			maxBackOffInMinutes *= 60;
		}
		maxBackOffMin = maxBackOffInMinutes;
		backOffUnit = unit;
	}

	public void startBackOff(boolean exponentialBackoff) {
		backoffStarted = true;
		double minBackOff = defaultBackOffMin;

		if (exponentialBackoff) {
			lastExponentialBackOffMin = computeExponentialBackOff();
			minBackOff = lastExponentialBackOffMin;
		}

		// The cast applies to minBackOff before multiplying, so fractional minutes are dropped.
		// With 4 minutes the result is lastCallTime + 240000 + 0 to 29000 ms.
		nextCallTimeMs = (long) minBackOff * millisPerMinute
				+ lastCallTime + (1000 * random.nextInt(jitterSeconds));
		// The logged wait is measured from now, not from lastCallTime.
		double mins = (nextCallTimeMs - System.currentTimeMillis());
		mins = mins / (double) millisPerMinute;
		Logger2.i("OM.Backoff", new Object[] { "Retrying after = ", mins + " minutes" });
	}
	
	public void uninitialize() {
		EventBus.getInstance().unsubscribe(connectionListener);
	}

	private class NetworkSwitchListener extends
			EventSubscriber<OMConnectionProgressEvent> {

		@Override
		public void onEvent(OMConnectionProgressEvent omConnectionProgressEvent) {
			// Clears only the next call time and the threshold count. The exponential count, the
			// last step and backoffStarted are kept, so the next exponential backoff continues the
			// sequence.
			if (omConnectionProgressEvent != null
					&& omConnectionProgressEvent.getStatus() == ConnectionStatus.CONNECTED
					&& resetOnNetworkSwitch && backoffStarted) {
				// reset
				Logger2.i("OM.Backoff", new Object[] { "Network is switched. Resetting general back off" });
				nextCallTimeMs = 0;
				thresholdCount = 0;
			}
		}

	}

}
