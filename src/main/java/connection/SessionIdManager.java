/*
 * Builds and holds a session identifier from the client ID in ActivationState and a dialer counter
 * kept in default SharedPreferences under "dialerCounter". The identifier is a prefix, the client
 * ID and the encoded counter, with the prefix chosen by the NaiCredentialBuilder's auth settings
 * or "0U" when none applies. updateSessionId may advance the counter before rebuilding,
 * refreshSessionId rebuilds without advancing it, and resetSessionId forces the "0X" form. A local
 * broadcast receiver rebuilds the identifier when a client ID arrives.
 */
package connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import app.device.CounterEncoder;
import app.device.StringUtils;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.AuthConfig;
import app.policy.DirectoryManager;
import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.jsonlog.logger.JsonLogger;

class SessionIdManager
{
	/**
	 * Static, set by every constructor and read by SessionIdReceiver.
	 */
	static Context appContext;
	private String sessionId;
	private String clientId;
	private String encodedCounter;
	/**
	 * Static, so only the first instance in the process registers its receiver.
	 */
	private static boolean registered = false;

	private BroadcastReceiver receiver = new SessionIdReceiver(this); 

	SessionIdManager(Context context)
	{
		appContext = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		this.sessionId = buildSessionId(appContext, prefs, null);
		registerReceiver2();
	}

	@SuppressWarnings("deprecation")
	private String buildSessionId(Context appContext, SharedPreferences prefs, NaiCredentialBuilder nwAuth)
	{
		ActivationState state = ActivationState.getInstance(appContext);
		clientId = state.getClientID();
		encodedCounter = encodeDialerCounter(prefs);
		String retVal = new String("0U" + clientId + encodedCounter);
		StringBuilder builder = new StringBuilder();
		// Short-circuit evaluation lets at most one helper append, giving dynamic password
		// precedence over ISEEL, then USID.
		if (appendDynPwdSessionId(nwAuth, builder) || appendIseelSessionId(appContext, nwAuth, builder) || appendUsidSessionId(nwAuth, builder))
		{
			retVal = builder.toString();
		}
		return retVal;
	}

	private String encodeDialerCounter(SharedPreferences prefs)
	{
		long counter = prefs.getLong("dialerCounter", 0);
		return CounterEncoder.getEncodedCounter(counter, 3);
	}

	private boolean appendIseelSessionId(Context appContext, NaiCredentialBuilder nwAuth, StringBuilder builder)
	{
		boolean appendedID = false;
		if ((nwAuth != null) && (nwAuth.canDoISEELAuth(appContext)))
		{
			appendedID = true;
			// The directory's ISEEL key version and algorithm come before the client ID and
			// counter.
			builder.append((DirectoryManager.getInstance(appContext).getISEELKeyVersion() + DirectoryManager.getInstance(appContext).getISEELAlgorithm()) + clientId
					+ encodedCounter);
		}
		return appendedID;
	}

	@SuppressWarnings("deprecation")
	private boolean appendDynPwdSessionId(NaiCredentialBuilder nwAuth, StringBuilder builder)
	{
		boolean appendedID = false;
		if ((nwAuth != null) && (nwAuth.getNwPasswordMode() == AuthConfig.NwPasswordMode.DynPwd))
		{
			appendedID = true;
			String sessionIdentifier;
			// A non-empty profile session prefix replaces the default "0D".
			if (!StringUtils.isNullOrEmpty(ActiveProfileManager.getInstance(appContext).getSessionIdentifierPrefix()))
			{
				sessionIdentifier = new StringBuilder().append(ActiveProfileManager.getInstance(appContext).getSessionIdentifierPrefix()).append(clientId)
						.append(encodedCounter).toString();
			}
			else
			{
				sessionIdentifier = new StringBuilder().append("0D").append(clientId).append(encodedCounter).toString();
			}
			builder.append(sessionIdentifier);
		}
		return appendedID;
	}

	@SuppressWarnings("deprecation")
	private void incrementDialerCounter(SharedPreferences prefs)
	{
		long counter = prefs.getLong("dialerCounter", 0);

		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("dialerCounter", counter + 1);
		// commit returns after the write, so the build that follows in createSessionId reads the
		// new count.
		ed.commit();
	}

	private boolean appendUsidSessionId(NaiCredentialBuilder nwAuth, StringBuilder builder)
	{
		boolean appendedID = false;
		// Appends the "0Q" form only when network USID is disabled.
		if ((nwAuth != null) && (!nwAuth.getNetworkUSIDEnabled()))
		{
			appendedID = true;
			builder.append(new StringBuilder().append("0Q").append(clientId).append(encodedCounter).toString());
		}
		return appendedID;
	}

	private String createSessionId(NaiCredentialBuilder nwAuth)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		int state = ActivationState.getInstance(appContext).getAppActivatedState();
		// the dialer counter only advances in activation states 2 and 3
		if ((state == 2) || (state == 3))
		{
			incrementDialerCounter(prefs);
		}

		return buildSessionId(appContext, prefs, nwAuth);
	}

	synchronized String refreshSessionId(Context context, NaiCredentialBuilder nwAuth)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		sessionId = buildSessionId(context,  prefs, nwAuth);

		return sessionId;
	}

	@SuppressWarnings("deprecation")
	String resetSessionId(NaiCredentialBuilder nwAuth)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		ActivationState state = ActivationState.getInstance(appContext);
		clientId = state.getClientID();
		encodedCounter = encodeDialerCounter(prefs);
		sessionId = new StringBuilder().append("0X").append(clientId).append(encodedCounter).toString();
		return sessionId;
	}

	String getSessionId()
	{
		return sessionId;
	}

	synchronized String updateSessionId(NaiCredentialBuilder nwAuth)
	{
		sessionId = createSessionId(nwAuth);
		JsonLogger.i("OM.SessionIdMgr", new Object[] {"SessionId: ", sessionId});
		return sessionId;
	}

	/**
	 * Reflects the counter as of the last build or reset.
	 */
	String getEncodedCounter()
	{
		return encodedCounter;
	}

	String getClientId() { return clientId; }

	void registerReceiver2()
	{
		if (!registered)
		{
			JsonLogger.i("OM.SessionIdMgr", new Object[] { "registering for client id intent" });
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fendaTro.OpenMobile.ClientIDReceived");
		    LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, intentFilter);

			registered = true;
		}
	}

	void unregisterReceiver2()
	{

		if (registered) {
			LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
		}
		// Cleared unconditionally, so the next registerReceiver2 registers again.
		registered = false;
	}
	/**
	 * Rebuilds with a null builder, so the result always takes the "0U" form with the new client
	 * ID.
	 */
	public void updateClientId()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		sessionId = buildSessionId(appContext, prefs, null);
		JsonLogger.i("OM.SessionIdMgr", new Object[] { "Updated client id..." });
	}
}
