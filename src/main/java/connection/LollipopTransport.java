/*
 * Requests one transport type from ConnectivityManager by registering itself as the
 * NetworkCallback, and tracks the network it receives. When the system reports the network
 * available, it binds the whole process to it, stores it and broadcasts a transport-available
 * event. When the network is lost, it broadcasts a lost event, unregisters itself and unbinds the
 * process. Only one request is outstanding at a time: requestedType records it, and releaseNetwork
 * runs before the callback is registered again. evaluate asks the system to re-check the held
 * network.
 */
package connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

import app.types.TransportType;
import app.core.events.EventBus;
import connection.NetworkTransportHelper.RequestState;
import connection.NetworkTransportHelper.TransportStrategy;

@SuppressLint("NewApi")
public class LollipopTransport extends NetworkCallback implements TransportStrategy
{
    private static String logTag = "OM.NetworkTransportManager_API21";
    /**
     * NONE means the callback is not currently registered with ConnectivityManager.
     */
    private TransportType requestedType = TransportType.NONE;
    /**
     * Set in onAvailable and cleared in onLost; evaluate reports the network it holds.
     */
    private NetworkHolder networkHolder;
    private NetworkCapabilities capabilities;
    private Network network;
    /**
     * After onAvailable, true only if binding the process succeeded. Cleared in onLost.
     */
    private Boolean available = false;
    private ConnectivityManager connectivityManager;
    
    LollipopTransport(ConnectivityManager connectivityManager)
    {
        this.connectivityManager = connectivityManager;
        this.network = null;
    }
    
    /**
     * Maps WIFI and CELLULAR to NetworkCapabilities transport constants. Any other type is logged
     * and yields 0.
     */
    private int toTransportFlag(TransportType type)
    {
        int transport = 0;
        switch (type)
        {
        case TRANSPORT_NETWORK_WIFI:
            transport = NetworkCapabilities.TRANSPORT_WIFI;
            break;
        case TRANSPORT_NETWORK_CELLULAR:
            transport = NetworkCapabilities.TRANSPORT_CELLULAR;
            break;
        default:
            JsonLogger.e(logTag, "unsupported type:", type);
            break;
        }
        return transport;
    }
    
    private boolean setDefaultNetwork(Network network)
    {
        // Binds every socket of the process to this network; passing null unbinds. The result
        // overwrites available, so a failed bind leaves it false.
        this.available = ConnectivityManager.setProcessDefaultNetwork(network);
        JsonLogger.i(logTag, "setProcessDefaultNetwork = ", available);
        return available;
    }
    
    @Override
    public boolean evaluate(boolean force)
    {
        // The force flag is ignored. Returns false only when there is no ConnectivityManager; with
        // no held network it just logs and still returns true.
        JsonLogger.d(logTag, "evaluateNetwork");
        boolean ret = true;
        if (connectivityManager != null)
        {
            if (networkHolder != null)
            {
                final Network network = networkHolder.getNetwork();
                // reportBadNetwork asks the system to re-check connectivity on this network.
                connectivityManager.reportBadNetwork(network);
            }
            else
            {
                JsonLogger.e(logTag, "no active transport network");
            }
        }
        else
        {
            JsonLogger.e(logTag, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            ret = false;
        }
        return ret;
    }
    
    @Override
    public NetworkCapabilities getNetworkCapabilities()
    {
        return this.capabilities;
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
            JsonLogger.i(logTag, "onAvailable,", "Network:", network.toString());
            super.onAvailable(network);
            // A new holder is made for each callback and published in the event, so listeners get
            // this exact network.
            networkHolder = new NetworkHolder(network);
            this.network = network;
            // Set to true here, then replaced by the result of the bind in setDefaultNetwork.
            this.available = true;
            setDefaultNetwork(network);
            // Broadcast after the fields are updated, so a listener that calls getTransportNetwork
            // sees the new network.
            EventBus.getInstance().broadcast(new OMTransportAvailableEvent(networkHolder));
        }
        else
        {
            JsonLogger.e(logTag, "invalid active transport network");
        }
    }
    
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
    {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Kept for getNetworkCapabilities; set back to null in onLost.
        this.capabilities = networkCapabilities;
    }
    
    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
    {
        JsonLogger.v(logTag, "onLinkPropertiesChanged,", "Network:", network.toString(), "LinkProperties:", linkProperties.toString());
        super.onLinkPropertiesChanged(network, linkProperties);
    }
    
    @Override
    public void onLosing(Network network, int maxMsToLive)
    {
        JsonLogger.i(logTag, "onLosing,", "Network:", network.toString(), "maxMsToLive:", maxMsToLive);
        super.onLosing(network, maxMsToLive);
    }
    
    @Override
    public void onLost(Network network)
    {
        if (network != null)
        {
            JsonLogger.i(logTag, "onLost,", "Network:", network.toString());
            super.onLost(network);
            // The lost event is sent before any state is cleared, and it carries a new holder
            // around the lost network.
            EventBus.getInstance().broadcast(new OMTransportLostEvent(new NetworkHolder(network)));
            // Unregisters the callback and resets requestedType, so a later requestNetwork
            // registers again from scratch.
            releaseNetwork();
            this.available = false;
            this.network = null;
            this.capabilities = null;
            // Undoes the process binding made in setDefaultNetwork.
            ConnectivityManager.setProcessDefaultNetwork(null);
            this.networkHolder = null;
        }
        else
        {
            JsonLogger.e(logTag, "invalid active transport network");
        }
    }
    
    public boolean releaseNetwork()
    {
        JsonLogger.d(logTag, "releaseNetwork");
        boolean ret = true;
        if (connectivityManager != null)
        {
            // Unregisters only while a request is outstanding, because unregistering a callback
            // that is not registered throws IllegalArgumentException. Leaves available, the holder
            // and capabilities unchanged.
            if (requestedType != TransportType.NONE)
            {
                connectivityManager.unregisterNetworkCallback(this);
                requestedType = TransportType.NONE;
                network = null;
            }
        }
        else
        {
            JsonLogger.e(logTag, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            ret = false;
        }
        return ret;
    }
    
    @Override
    public RequestState requestNetwork(TransportType type)
    {
        // Asking again for a type that is already available returns at once without registering
        // again. Any other type replaces the current request. For example, with WiFi held, asking
        // for CELLULAR releases the WiFi request first.
        if (available && requestedType == type)
        {
            return RequestState.AVAILABLE;
        }
        else
        {
            if (connectivityManager != null)
            {
                try
                {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    
                    builder.addTransportType(toTransportFlag(type));
                    
                    // Only networks without usage restrictions match the request.
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                    
                    NetworkRequest request = builder.build();
                    if (request != null)
                    {
                        JsonLogger.i(logTag, "requestNetwork:", type);
                        // The same callback object cannot be registered twice, so any earlier
                        // request is dropped first.
                        releaseNetwork();
                        connectivityManager.requestNetwork(request, this);
                        // Set only after requestNetwork returns, so a throwing request leaves no
                        // type recorded.
                        requestedType = type;
                        // REQUESTED means the request is pending; the network arrives later
                        // through onAvailable.
                        return RequestState.REQUESTED;
                    }
                    else
                    {
                        JsonLogger.e("not a valid network request");
                        return RequestState.NOT_REQUESTED;
                    }
                }
                catch (Exception e)
                {
                    // Any exception from building or registering the request yields NOT_REQUESTED.
                    JsonLogger.e(logTag, e.getMessage());
                    return RequestState.NOT_REQUESTED;
                }
            }
            else
            {
                JsonLogger.e(logTag, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
                return RequestState.NOT_REQUESTED;
            }
        }
    }
    
}
