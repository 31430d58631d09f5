package app.wifi.manager;

import android.net.wifi.hotspot2.PasspointConfiguration;

import connection.Credentials;

/**
 * Something that can describe itself as a Passpoint profile.
 */
interface PasspointConfigBuilder {

	/**
	 * Fills the given configuration with the home service provider, named entNameValue, and the
	 * credential built from creds. False when no usable profile can be made.
	 */
	boolean createPasspointConfiguration(PasspointConfiguration ppConfig, Credentials creds, String entNameValue);
}
