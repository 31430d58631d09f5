/*
 * When run, builds a DsRegistrar on the connection manager's application context and registers the
 * valid client id from SdkStore, on whichever thread runs the task.
 */
package connection;

import app.policy.SdkStore;
import com.sollevel.auth.devicescape.DsRegistrar;

class RegisterClientTask implements Runnable
{
    final ConnectionManager connectionManager;
    RegisterClientTask(ConnectionManager cm)
    {
        connectionManager = cm;
    }
    
    @Override
    public void run()
    {
        DsRegistrar reg = new DsRegistrar(connectionManager.appContext);
        
        reg.register(SdkStore.getInstance(connectionManager.appContext).getValidClientId());

    }
}
