/*
 * Picks a transport strategy once, by Android SDK level, when the singleton is created. It uses
 * NetworkTransportManager from API 23, LollipopTransport for API 21 and 22, and the do-nothing
 * PreLollipopTransport below that. The public methods forward to that strategy, so the SDK check
 * never runs again. The Context is used only to look up the ConnectivityManager handed to the
 * strategy.
 */
package connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import app.device.DeviceInfo;
import app.types.TransportType;
import com.sollevel.jsonlog.logger.JsonLogger;

public class NetworkTransportHelper
{
    private static String logTag = "OM.NetworkTransportHelper";
    
    /**
     * Assigned in every branch of the constructor, so it is non-null after construction.
     */
    private TransportStrategy transport;
    
    private static NetworkTransportHelper instance;
    
    private NetworkTransportHelper(Context context)
    {
        if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M)
        {
            JsonLogger.d(logTag, "creating NetworkTransportManager for API 23 and above");
            transport = new NetworkTransportManager(getConnectivityManager(context));
        }
        else if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
        {
            JsonLogger.d(logTag, "creating NetworkTransportManager for API 21 to 22");
            transport = new LollipopTransport(getConnectivityManager(context));
        }
        else
        {
            JsonLogger.d(logTag, "creating NetworkTransportManager for API lower than 21");
            transport = new PreLollipopTransport(getConnectivityManager(context));
        }
        
    }
    
    private ConnectivityManager getConnectivityManager(Context context)
    {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    /**
     * Not synchronized. The Context from the first call decides the ConnectivityManager used for
     * the life of the process.
     */
    public static NetworkTransportHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NetworkTransportHelper(context);
        }
        return instance;
    }
    
    public boolean evaluate(boolean force)
    {
        return transport.evaluate(force);
    }
    
    public NetworkCapabilities getNetworkCapabilities()
    {
        return transport.getNetworkCapabilities();
    }
    
    public Network getTransportNetwork()
    {
        // Only this method checks for null and logs capabilities; the other methods call transport
        // directly.
        if (transport != null)
        {
            if (transport.getNetworkCapabilities() != null)
            {
                JsonLogger.i(logTag, transport.getNetworkCapabilities().toString());
            }
            return transport.getTransportNetwork();
        }
        else
        {
            return null;
        }
    }
    
    public RequestState requestNetwork(TransportType type)
    {
        return transport.requestNetwork(type);
    }
    
    /**
     * NOT_REQUESTED: no request was made, or it failed. REQUESTED: a request is pending.
     * AVAILABLE: the requested type is already up.
     */
    public enum RequestState
    {
        NOT_REQUESTED, REQUESTED, AVAILABLE;
    }
    
    /**
     * The package-private contract each strategy implements; code outside the package goes through
     * the helper.
     */
    interface TransportStrategy
    {
        public boolean evaluate(boolean force);
        
        public NetworkCapabilities getNetworkCapabilities();
        
        public Network getTransportNetwork();
        
        public RequestState requestNetwork(TransportType type);
    }
    
}
