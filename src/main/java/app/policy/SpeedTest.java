package app.policy;

/**
 * Names used by the speed test settings of the quality profile.
 */
public class SpeedTest {

	/**
	 * How a test's download resource is given. The quality profile's reader names the kinds it
	 * reads.
	 */
	public enum ResourceType {
	}
}
