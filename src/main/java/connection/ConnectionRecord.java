/*
 * Records one connection. Its network type is fixed at construction, and its creation time is the
 * wall-clock milliseconds at construction. Its status stays null until setConnectionStatus is
 * called. The fields are protected so subclasses can change them.
 */
package connection;

import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;

public class ConnectionRecord
{
    protected long creationTime;
    protected ConnectionStatus connectionStatus;
    protected final NetworkType networkType;
    
    public ConnectionRecord(NetworkType networkType)
    {
        this.networkType = networkType;
        creationTime = System.currentTimeMillis();
    }
    
    public ConnectionStatus getConnectionStatus()
    {
        return connectionStatus;
    }
    
    public long getCreationTime()
    {
        return creationTime;
    }
    
    public final NetworkType getNetworkType()
    {
        return networkType;
    }
    
    public void setConnectionStatus(ConnectionStatus connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }
}
