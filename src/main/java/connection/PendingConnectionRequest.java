package connection;

import app.wifi.manager.WifiNetwork;
import app.core.model.ConnectionMode;

/**
 * Container for pending connection request info.
 */
class PendingConnectionRequest
{
	/**
	 * All fields are final, so a request cannot change after construction.
	 */
	private final ConnectionMode	connectionMode;
	private final WifiNetwork		network;
	private final boolean			createGeofence;	/**
													 * whether or not a geofence
													 * should be created for the
													 * network.
													 */

	PendingConnectionRequest(WifiNetwork network, ConnectionMode connectionMode, boolean shouldCreateGeofence)
	{
		this.connectionMode = connectionMode;
		this.network = network;
		this.createGeofence = shouldCreateGeofence;
	}

	/**
	 * @return the connectionMode
	 */
	public ConnectionMode getConnectionMode()
	{
		return connectionMode;
	}

	/**
	 * @return the network
	 */
	public WifiNetwork getNetwork()
	{
		return network;
	}

	/**
	 * @return the createGeofence
	 */
	public boolean shouldCreateGeofence()
	{
		return createGeofence;
	}

	/**
	 * Only the network is printed. The mode and the geofence flag are left out.
	 */
	@Override
	public String toString()
	{
		return new StringBuffer("Pending connection request info: ").append(network.toString()).toString();
	}
}
