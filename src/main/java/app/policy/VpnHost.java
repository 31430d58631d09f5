package app.policy;

/**
 * One VPN gateway of the provider: its host name, the text shown for it, the ISO code of its
 * country, and whether it is the one used when the user picked none.
 */
public class VpnHost {
	private final String hostName;
	private final String displayText;
	private final String isoCountryCode;
	private final boolean isDefault;

	public VpnHost(String hostName, String displayText, String isoCountryCode, boolean isDefault) {
		this.hostName = hostName;
		this.displayText = displayText;
		this.isoCountryCode = isoCountryCode;
		this.isDefault = isDefault;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * The host name when no text was given.
	 */
	public String getDisplayText() {
		return displayText != null ? displayText : hostName;
	}

	/**
	 * For example "DE"; null when not given.
	 */
	public String getIsoCountryCodeString() {
		return isoCountryCode;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
