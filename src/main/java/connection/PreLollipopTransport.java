/*
 * A strategy for devices below API 21 that does nothing. It ignores the ConnectivityManager,
 * evaluate returns false, capabilities and network are null, and every request reports
 * NOT_REQUESTED, so callers see no dedicated transport network.
 */
package connection;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.types.TransportType;
import connection.NetworkTransportHelper.RequestState;
import connection.NetworkTransportHelper.TransportStrategy;

@SuppressLint("NewApi")
public class PreLollipopTransport implements TransportStrategy
{
    PreLollipopTransport(ConnectivityManager connectivityManager)
    {
    }
    
    @Override
    public boolean evaluate(boolean force)
    {
        return false;
    }
    
    @Override
    public NetworkCapabilities getNetworkCapabilities()
    {
        return null;
    }
    
    @Override
    public Network getTransportNetwork()
    {
        return null;
    }
    
    @Override
    public RequestState requestNetwork(TransportType type)
    {
        return RequestState.NOT_REQUESTED;
    }
    
}
