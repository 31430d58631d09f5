/*
 * Wraps a Network for transport events; only code in this package can construct one.
 */
package connection;

import android.net.Network;

public class NetworkHolder
{
    private Network network;
    
    NetworkHolder(Network network)
    {
        this.network = network;
    }
    
    public Network getNetwork()
    {
        return network;
    }
}
