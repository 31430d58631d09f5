/*
 * Requests a Wi-Fi or cellular network from ConnectivityManager with itself as the callback, then
 * reacts to the system's callbacks. onAvailable wraps the network, binds the process to it and
 * broadcasts availability; onCapabilitiesChanged broadcasts validated internet access for the
 * current network; onLost broadcasts the loss, unregisters, unbinds and clears all state.
 * transportType doubles as the registration marker: NONE means no request is registered, so
 * releaseNetwork has nothing to undo. evaluate reports the app's own validation result for the
 * held network back to the system.
 */
package connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.core.events.EventBus;
import connection.NetworkTransportHelper.RequestState;
import connection.NetworkTransportHelper.TransportStrategy;
import app.types.TransportType;
import com.sollevel.events.OMInternetValidatedEvent;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

/**
 * Requests a transport network through ConnectivityManager, binds the process
 * to it once it is available and broadcasts its availability, validation and
 * loss.
 */
@SuppressLint("NewApi")
public class NetworkTransportManager extends ConnectivityManager.NetworkCallback implements TransportStrategy
{
	private static String		TAG				= "OM.NetworkTransportManager_API23";
	private TransportType		transportType	= TransportType.NONE;
	private ConnectivityManager	connectivityManager;

	private Network				network;

	private NetworkCapabilities	capabilities;

	/**
	 * True once the process is bound to the network; requestNetwork uses it to skip a repeat
	 * request for the same transport.
	 */
	private Boolean				bound			= false;

	private NetworkHolder		transportNetwork;

	NetworkTransportManager(ConnectivityManager connectivityManager)
	{
		this.connectivityManager = connectivityManager;
		network = null;
	}

	/**
	 * Unsupported types are logged and yield 0.
	 */
	private int toTransportCode(TransportType transportType)
	{
		int transportCode = 0;
		switch (transportType)
		{
		case TRANSPORT_NETWORK_WIFI:
			transportCode = NetworkCapabilities.TRANSPORT_WIFI;
			break;
		case TRANSPORT_NETWORK_CELLULAR:
			transportCode = NetworkCapabilities.TRANSPORT_CELLULAR;
			break;
		default:
			JsonLogger.e(TAG, "unsupported type:", transportType);
			break;
		}
		return transportCode;
	}

	private boolean bindNetwork(Network activeNetwork)
	{
		// Stores the system's answer, so bound reflects whether the bind actually succeeded.
		bound = connectivityManager.bindProcessToNetwork(activeNetwork);
	    JsonLogger.i(TAG, "bindProcessToNetwork = ", bound);
		return bound;
	}

	@Override
	public boolean evaluate(boolean isValidated)
	{
		JsonLogger.d(TAG, "evaluateNetwork");
		boolean result = true;
		ConnectivityManager connectivityManager = this.connectivityManager;
		if (connectivityManager != null)
		{
			NetworkHolder nwTransportNetwork = transportNetwork;
			if (nwTransportNetwork != null)
			{
				Network activeNetwork = nwTransportNetwork.getNetwork();
				JsonLogger.i(TAG, String.format("reportNetworkConnectivity on network %d as %b", activeNetwork.hashCode(), isValidated));
				connectivityManager.reportNetworkConnectivity(activeNetwork, isValidated);
			} else
			{
				JsonLogger.e(TAG, "no active transport network");
			}
		} else
		{
			JsonLogger.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
			result = false;
		}
		return result;
	}

	@Override
	public NetworkCapabilities getNetworkCapabilities()
	{
		return capabilities;
	}

	@Override
	public Network getTransportNetwork()
	{
		return network;
	}

	@Override
	public void onAvailable(Network network)
	{
		if (network != null)
		{
			JsonLogger.i(TAG, "onAvailable,", "Network:", network.toString());
			super.onAvailable(network);
			// The holder is kept for evaluate and sent in the availability event.
			transportNetwork = new NetworkHolder(network);
			this.network = network;
			bound = true;
			bindNetwork(network);
			EventBus.getInstance().broadcast(new OMTransportAvailableEvent(transportNetwork));
		} else
		{
			JsonLogger.e(TAG, "invalid active transport network");
		}
	}

	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities)
	{
		super.onCapabilitiesChanged(network, capabilities);
		// Capabilities are kept for any network reported here, but the validated event fires only
		// when it is the network from onAvailable.
		this.capabilities = capabilities;
		/**
		 * announce validated internet access on the current transport network.
		 */
		if (this.network.equals(network) && this.capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
		{
			EventBus.getInstance().broadcast(new OMInternetValidatedEvent(transportType));
		}
	}

	@Override
	public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
	{
		JsonLogger.v(TAG, "onLinkPropertiesChanged,", "Network:", network.toString(), "LinkProperties:", linkProperties.toString());
		super.onLinkPropertiesChanged(network, linkProperties);
	}

	@Override
	public void onLosing(Network network, int maxMsToLive)
	{
		JsonLogger.i(TAG, "onLosing,", "Network:", network.toString(), "maxMsToLive:", maxMsToLive);
		super.onLosing(network, maxMsToLive);
	}

	@Override
	public void onLost(Network network)
	{
		if (network != null)
		{
			JsonLogger.i(TAG, "onLost,", "Network:", network.toString());
			super.onLost(network);
			// The loss is broadcast before the state is cleared; releaseNetwork then unregisters
			// this callback and resets transportType to NONE.
			EventBus.getInstance().broadcast(new OMTransportLostEvent(new NetworkHolder(network)));
			releaseNetwork();
		    bound = false;
		    this.network = null;
			capabilities = null;
			// Passing null removes the process binding, so traffic follows the default network
			// again.
			connectivityManager.bindProcessToNetwork(null);
			transportNetwork = null;
		} else
		{
			JsonLogger.e(TAG, "invalid active transport network");
		}
	}

	/**
	 * Does nothing when transportType is NONE, so calling it twice is harmless; returns false only
	 * without a ConnectivityManager.
	 */
	public boolean releaseNetwork()
	{
		JsonLogger.d(TAG, "releaseNetwork");
		boolean result = true;
		ConnectivityManager connectivityManager = this.connectivityManager;
		if (connectivityManager != null)
		{
			if (transportType != TransportType.NONE)
			{
				connectivityManager.unregisterNetworkCallback(this);
				transportType = TransportType.NONE;
				network = null;
			}
		} else
		{
			JsonLogger.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
			result = false;
		}
		return result;
	}

	@Override
	public RequestState requestNetwork(TransportType transportType)
	{
		if(bound && this.transportType == transportType) {
			return RequestState.AVAILABLE;
		}
		try
		{
			
			ConnectivityManager connectivityManager = this.connectivityManager;
			if (connectivityManager != null)
			{
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder = builder.addTransportType(toTransportCode(transportType));
				builder = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
				NetworkRequest request = builder.build();
				RequestState result = RequestState.NOT_REQUESTED;
				if (request != null)
				{
					JsonLogger.i(TAG, "requestNetwork:", transportType);
					// Unregisters this callback from an earlier request before it is registered
					// again for the new one.
					releaseNetwork();
					connectivityManager.requestNetwork(request, this);
					// Set after the request so that a later releaseNetwork knows a callback is
					// registered.
					this.transportType = transportType;
					result = RequestState.REQUESTED;
				} else
				{
					JsonLogger.e("not a valid network request");
				}
				return result;
			} else
			{
				JsonLogger.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
			}
		}
		catch (Exception e)
		{
			JsonLogger.e(TAG, e.getMessage());
		}
		return RequestState.NOT_REQUESTED;
	}
}
