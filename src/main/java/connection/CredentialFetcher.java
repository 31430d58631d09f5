/*
 * Supplies the prefix, user name, password and domain for a connection, either from an external
 * CredentialSource passed to the second constructor or from the active profile store, and packs
 * them into Credentials. Each constructor fills only one of store and credentialSource, so every
 * getter checks credentialSource first and falls back to the store only when it is null.
 */
package connection;

import android.content.Context;

import app.device.StringUtils;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.wifi.core.credential.CredentialSource;

/**
 * CredentialFetcher returns profile information either from an external
 * credential source, when one is given, or from the stored profile.
 */
class CredentialFetcher
{
	private ActiveProfileManager store;
	private Context				context;
	private CredentialSource	credentialSource;

	CredentialFetcher(Context context)
	{
		this.context = context;
		this.store = ActiveProfileManager.getInstance(context);
		credentialSource = null;
	}

	/**
	 * The store stays null here, so getters must never reach their store branch when this
	 * constructor is used.
	 */
	CredentialFetcher(Context context, CredentialSource source)
	{
		this.context = context;
		this.store = null;
		credentialSource = source;
	}

	String getDomain()
	{
		if (credentialSource != null)
		{
			return credentialSource.getDomain();
		}
		return store.getDomain();
	}

	/**
	 * In the store path the password is read before any clearing, so this call still returns it,
	 * and later calls see the cleared store.
	 */
	String getPassword(boolean firstTry)
	{
		if (credentialSource != null)
		{
			return credentialSource.getPassword();
		}
		String password = store.getPassword();
		if (firstTry && !store.getRememberpwd())
		{
			store.clearPassword();
		}
		return password;
	}

	/**
	 * A null or empty profile prefix falls back to the directory's customer auth prefix.
	 */
	String getPrefix()
	{
		if (credentialSource != null)
		{
			return credentialSource.getPrefix();
		}
		String prefix = store.getPrefix();
		if (StringUtils.isNullOrEmpty(prefix))
		{
			prefix = DirectoryManager.getInstance(context).getCustomerAuthPrefix();
		}
		return prefix;
	}

	String getUserName()
	{
		if (credentialSource != null)
		{
			return credentialSource.getUserName();
		}
		return store.getUserName();
	}

	/**
	 * The final flag is true only when the values came from the credential source; getPassword
	 * runs once here, so a first try may clear the stored password.
	 */
	public Credentials getCredentials(boolean firstTry)
	{
		if (credentialSource != null)
		{
			return new Credentials(getPrefix(), getUserName(), getPassword(firstTry), getDomain(), true);
		}
		return new Credentials(getPrefix(), getUserName(), getPassword(firstTry), getDomain(), false);
	}

	public boolean isAutoConnectEnabled()
	{
		DirectoryManager dm = DirectoryManager.getInstance(context);
		return dm.isAutoConnect();
	}
}
