/*
 * When run, calls the connection manager's entry-removal method and logs the message of any
 * exception instead of letting it escape the thread.
 */
package connection;

import app.device.Logger2;

class RemoveEntriesTask implements Runnable
{
    final ConnectionManager connectionManager;
    RemoveEntriesTask(ConnectionManager cm)
    {
        connectionManager = cm;
    }
    
    @Override
    public void run()
    {
        try
        {
            connectionManager.removeiPassEntries();
        }catch(Exception e)
        {
            Logger2.e("OM.ConnectionManagerSM", "Exception:", e.getMessage());
        }
    }
}
