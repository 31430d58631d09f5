/*
 * Holds the Wi-Fi network, the access type and the AP response for one probe; startNextProbe puts
 * these into a StartThemisProbeEvent.
 */
package app.themis.probe;

import app.core.model.AccessType;
import app.themis.ApResponse;
import app.wifi.manager.WifiNetwork;

public class ProbeStartRequest
{
	private final WifiNetwork wifiNetwork;
	private final AccessType authMethod;
	private final ApResponse themisResponse;

	public ProbeStartRequest(WifiNetwork wifiNetwork, AccessType authMethod, ApResponse themisResponse)
	{
		this.authMethod = authMethod;
		this.wifiNetwork = wifiNetwork;
		this.themisResponse = themisResponse;
	}

	public AccessType getAuthMethod()
	{
		return authMethod;
	}
	public ApResponse getThemisAPResponse()
	{
		return themisResponse;
	}
	public WifiNetwork getWiFiNetwork()
	{
		return wifiNetwork;
	}
}
