package app.policy;

import passpoint.realm.CredentialNaiFormat;
import passpoint.realm.SimpleNaiFormat;

/**
 * How to authenticate on one network: the directory record (or Themis finding) that matched it,
 * with its auth method, and for 802.1X networks the EAP settings of its auth procedure.
 */
public class AuthConfig {

	/**
	 * Where the record came from.
	 */
	public enum Source {
		DIRECTORY, THEMIS
	}

	/**
	 * Whether the network takes the stored password or a dynamic one.
	 */
	public enum NwPasswordMode {
		Static, DynPwd
	}

	/**
	 * One entry of a login request's list.
	 */
	public static class Entry {
	}

	/**
	 * The settings of one AuthProcedure of the network directory. The trusted CAs and server names
	 * are kept joined by '|', as the directory parser builds them.
	 */
	public static class EapConfig {
		private final String account;
		private final String protocol;
		private final SimpleNaiFormat innerTunnelFormat;
		private final CredentialNaiFormat outerTunnelFormat;
		private final String serverNames;
		private final String trustedCas;
		private final String caFileName;
		private boolean validateServerCertificate;

		/**
		 * @param procedureName the AuthProcedure's name, under which the directory entries name it
		 */
		public EapConfig(String account, String protocol, String procedureName, SimpleNaiFormat innerTunnelFormat,
				CredentialNaiFormat outerTunnelFormat, String serverNames, String trustedCas, String caFileName,
				boolean validateServerCertificate) {
			this.account = account;
			this.protocol = protocol;
			this.innerTunnelFormat = innerTunnelFormat;
			this.outerTunnelFormat = outerTunnelFormat;
			this.serverNames = serverNames;
			this.trustedCas = trustedCas;
			this.caFileName = caFileName;
			this.validateServerCertificate = validateServerCertificate;
		}

		public String getAccount() {
			return account;
		}

		/**
		 * The access procedure of the networks that authenticate with this profile: 802.1X,
		 * whatever the procedure is named.
		 */
		public String getAuthenticationMethod() {
			return "8021X";
		}

		public String getCaFileName() {
			return caFileName;
		}

		public String getConcatenatedServerNames() {
			return serverNames;
		}

		public String getConcatenatedTrustedCAs() {
			return trustedCas;
		}

		public SimpleNaiFormat getInnerTunnelFormat() {
			return innerTunnelFormat;
		}

		public boolean getIsValidateServerCertificate() {
			return validateServerCertificate;
		}

		public CredentialNaiFormat getOuterTunnelFormat() {
			return outerTunnelFormat;
		}

		public String getProtocol() {
			return protocol;
		}

		/**
		 * The trusted CA names one by one, or null when none is given.
		 */
		public String[] getTrustedCAList() {
			if (trustedCas == null || trustedCas.length() == 0) {
				return null;
			}
			return trustedCas.split("\\|");
		}

		public void setValidateServerCertificate(boolean validateServerCertificate) {
			this.validateServerCertificate = validateServerCertificate;
		}
	}

	private final Source source;
	private final String ssid;
	private final String directoryId;
	private final String authMethod;
	private final boolean broadcast;
	private final boolean iseelEnabled;
	private final NwPasswordMode passwordMode;
	private final EapConfig eapConfig;

	/**
	 * eapConfig is null for a network that is not 802.1X.
	 */
	public AuthConfig(Source source, String ssid, String directoryId, String authMethod, boolean broadcast,
			boolean iseelEnabled, NwPasswordMode passwordMode, EapConfig eapConfig) {
		this.source = source;
		this.ssid = ssid;
		this.directoryId = directoryId;
		this.authMethod = authMethod;
		this.broadcast = broadcast;
		this.iseelEnabled = iseelEnabled;
		this.passwordMode = passwordMode;
		this.eapConfig = eapConfig;
	}

	public String getAuthMethod() {
		return authMethod;
	}

	/**
	 * False for a network that the directory marks as not broadcasting its SSID.
	 */
	public boolean getBroadcast() {
		return broadcast;
	}

	public String getDirectoryId() {
		return directoryId;
	}

	public EapConfig getEapConfig() {
		return eapConfig;
	}

	public NwPasswordMode getPasswordMode() {
		return passwordMode;
	}

	public Source getSource() {
		return source;
	}

	public String getSsid() {
		return ssid;
	}

	public boolean is8021X() {
		return eapConfig != null;
	}

	public boolean isISEELEnabled() {
		return iseelEnabled;
	}
}
