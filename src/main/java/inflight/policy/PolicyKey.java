/*
 * Enumerates the categories under which an auth service's API entries are stored.
 */
package inflight.policy;

public enum PolicyKey {
	ActivateDevice,
	ActivationState,
	AirlinePortal,
	ArchCheckURL,
	CaptchaURL,
	FlightInformation,
	PortalStatus,
	ServiceStatus,
	RoamingPortal,
	ValidateCaptchaURL,
	FalsePositiveStatus,
	;
	
	/**
	 * Compares names ignoring case and returns null when none match, e.g. "capTchaUrl" gives
	 * CaptchaURL.
	 */
	public static PolicyKey searchEnum(final String category) {
		if (cachedValues == null) {
			cachedValues = values();
		}
		PolicyKey key = null;
		for (PolicyKey category1 : cachedValues) {
			if (category1.name().compareToIgnoreCase(category) == 0) {
				return category1;
			}
		}
		return key;
	}
	
	/**
	 * Filled lazily so that values() is copied only once.
	 */
	private static PolicyKey cachedValues[] = null;
}
