/*
 * Waits for the client-ID broadcast; on it, ConnectionManager runs registerDS and the owning
 * SessionIdManager then rebuilds its session ID with the new client ID.
 */
package connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.jsonlog.logger.JsonLogger;

class SessionIdReceiver extends BroadcastReceiver
{
	final SessionIdManager sessionIdManager;
	SessionIdReceiver(SessionIdManager sessionIdMgr)
	{
		this.sessionIdManager = sessionIdMgr;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = null;
		// Intents without an action are logged and ignored.
		if ((action = intent.getAction()) == null)
		{
			JsonLogger.i("OM.SessionIdMgr",
				new Object[] { "no action specified in the intent" });
			return;
		}
		JsonLogger.i("OM.SessionIdMgr",
			new Object[] { "Received intent " + action });
		if (action.equals("com.fendaTro.OpenMobile.ClientIDReceived"))
		{
			// Uses the static context that the SessionIdManager constructor stored.
			ConnectionManager.getInstance(SessionIdManager.appContext).registerDS();
			this.sessionIdManager.updateClientId();
		}
	}
}
