/*
 * Holds the state of the current connection: the network object, connection mode and status, a
 * numeric status code and an untyped extras value. update() replaces all of these in one call.
 * mergeNetwork() keeps an existing network object and refreshes its fields from the supplied one,
 * so anything holding that object sees the new values.
 */
package app.network;

import app.wifi.manager.WifiNetwork;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;

public final class ActiveNetworkInfo
{
	private WifiNetwork network;
	private ConnectionMode connectionMode;
	private ConnectionStatus connectionStatus;
	private int statusCode;
	private Object extras;
	
	private void mergeNetwork(WifiNetwork currentNetwork, WifiNetwork suppliedNetwork, ConnectionStatus connectionStatus)
	{
		if(suppliedNetwork==null) {
			return;
		}
		
		// keep the current network if there is one, then update it from the supplied one
		network = (currentNetwork==null) ? suppliedNetwork : currentNetwork;
		// When a current network exists, its fields are overwritten in place. A null supplied
		// network returns early and leaves the previous network untouched.
		network.copy(suppliedNetwork);
	}
	
	void setNetwork(WifiNetwork network)
	{
		this.network = network;
	}
	
	void update(ConnectionMode connectionMode, WifiNetwork current, WifiNetwork suppliedNetwork, ConnectionStatus connectionStatus, int status, Object extras)
	{
		mergeNetwork(current, suppliedNetwork, connectionStatus);
		this.connectionStatus = connectionStatus;
		this.connectionMode = connectionMode;
		statusCode = status;
		this.extras = extras;
	}
	
	public ConnectionMode getConnectionMode() {
		return connectionMode;
	}
	
	public Object getExtras() {
		return extras;
	}
	
	public WifiNetwork getNetwork() {
		return network;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	@Override
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append("ActiveNetwork: ").append((network!=null)? network.ssid : "null");
		b.append(",").append(" ConnectionMode: ").append(connectionMode);
		b.append(",").append(String.format(" StatusCode: %d", statusCode));
		return b.toString();
	}
}
