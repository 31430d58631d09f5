/*
 * Requests a Wi-Fi or cellular network from ConnectivityManager and tells one listener when it
 * becomes available, with the object itself as the registered callback. A singleton holds the
 * state: requested transport type, whether a network arrived, the network itself and the listener.
 * requestNetwork registers the callback, onAvailable records the first network and notifies, and
 * onLost or releaseNetwork clear the state and unregister. transportType NONE marks that no
 * callback is registered, which keeps registration and unregistration paired.
 */
package net.renvanix;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import connection.NetworkTransportHelper.RequestState;
import app.device.Logger2;
import app.types.TransportType;

@TargetApi(21)
public class NetworkTransport extends ConnectivityManager.NetworkCallback {
    private static NetworkTransport instance;
    private final Context context;
    private ConnectivityManager connectivityManager;
    /**
     * Set by the first onAvailable after a request, which blocks further notifications until the
     * state is cleared.
     */
    private Boolean available = false;
    private Network transportNetwork;
    private NetworkAvailableListener listener;
    /**
     * Android throws IllegalArgumentException when unregistering a callback that is not
     * registered, so unregisterNetworkCallback is only called while this is not NONE.
     */
    private TransportType transportType = TransportType.NONE;


    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static NetworkTransport getInstance(Context ctx) {
        if (instance == null) {
            instance = new NetworkTransport(ctx);
        }
        return instance;
    }

    private NetworkTransport(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * Example: TRANSPORT_NETWORK_WIFI maps to TRANSPORT_WIFI; any other type, NONE included, is
     * logged and falls back to cellular.
     */
    private int toTransportCode(final TransportType type){
        switch (type){
            case TRANSPORT_NETWORK_WIFI:{
                return NetworkCapabilities.TRANSPORT_WIFI;

            }
            case TRANSPORT_NETWORK_CELLULAR:{
                return NetworkCapabilities.TRANSPORT_CELLULAR;
            }
            default:{
                Logger2.e("OM.NetworkTransport", "unsupported type:", type);
                return NetworkCapabilities.TRANSPORT_CELLULAR;
            }
        }
    }
    /**
     * @return active transport network handler
     */
    public Network getTransportNetwork() {
        return transportNetwork;
    }


    /**
     * @param network returns Network object to onAvailable call back method
     */
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        // A listener cleared by releaseNetwork makes late callbacks a no-op, and only the first
        // network per request is reported.
        if (network != null
                && listener != null
                && available == false) {
            available = true;
            transportNetwork = network;
            listener.OnNetworkAvailable(network);
        }
    }

    /**
     *
     * @param network the lost network
     */
    @Override
    public void onLost(Network network) {
        if(network != null){
            Logger2.i("OM.NetworkTransport", "onLost,","Network:", network.toString());
            super.onLost(network);
            // Clears everything and unregisters, so the caller must call requestNetwork again to
            // get a new network.
            releaseNetwork();
        }else{
            Logger2.e("OM.NetworkTransport", "invalid active transport network");
        }
    }

    /**
     * Returns false only when ConnectivityManager is missing; the fields are cleared even then.
     */
    public boolean releaseNetwork() {
        Logger2.d("OM.NetworkTransport", "releaseNetwork");
        available = false;
        transportNetwork = null;
        listener = null;

        if (connectivityManager != null) {
            if (transportType != TransportType.NONE) {
                connectivityManager.unregisterNetworkCallback(this);
                transportType = TransportType.NONE;
            }
        } else {
            Logger2.e("OM.NetworkTransport", "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            return false;
        }

        return true;
    }


    public RequestState requestNetwork(TransportType requestedTransport, NetworkAvailableListener networkAvailableListener) {
        // Replaced before any check; on AVAILABLE no callback follows, so the caller reads
        // getTransportNetwork instead.
        listener = networkAvailableListener;

        if (available && transportType == requestedTransport) {
            return RequestState.AVAILABLE;
        }


        try {
            if (connectivityManager != null) {
                // The same type is already pending, so the registration is kept and the new
                // listener gets the later onAvailable.
                if (transportType != TransportType.NONE && transportType == requestedTransport) {
                    return RequestState.REQUESTED;
                }
                if (transportType != TransportType.NONE) {
                    // A callback object can be registered only once, so the old request is dropped
                    // before asking for another type.
                    connectivityManager.unregisterNetworkCallback(this);
                    transportType = TransportType.NONE;
                    available = false;
                    transportNetwork = null;
                }
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // request network wifi or cellular
                builder.addTransportType(toTransportCode(requestedTransport));
                // request a network that is not restricted
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);

                NetworkRequest request = builder.build();
                if (request != null) {
                    Logger2.i("OM.NetworkTransport", "requestNetwork:",requestedTransport);
                    // Asynchronous: the result arrives in onAvailable, and transportType is set
                    // only after this call succeeds.
                    connectivityManager.requestNetwork(request, this);
                    transportType = requestedTransport;
                    return RequestState.REQUESTED;
                } else {
                    Logger2.e("not a valid network request");
                }

            } else {
                Logger2.e("OM.NetworkTransport", "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            }
        } catch (Exception e) {
            // Any exception leads to NOT_REQUESTED, with the fields as they were when it was
            // thrown.
            Logger2.e("OM.NetworkTransport", e.getMessage());
        }

        return RequestState.NOT_REQUESTED;
    }
}
