/*
 * Caches one Authenticator per AccessType for the whole process. It creates and initializes an
 * authenticator on the first request and returns the same object afterwards. Every read and write
 * of the map is synchronized on the map itself. closeAuthenticators uninitializes each cached
 * authenticator and empties the cache, so the next request for a type builds a fresh one.
 */
package connection;

import android.content.Context;

import com.sollevel.auth.Authenticator;
import com.sollevel.auth.cg.CgAuthenticator;
import com.sollevel.auth.gc.GcAuthenticator;
import com.sollevel.auth.devicescape.DSAuthenticator;
import com.sollevel.auth.fhis.FHISAuthenticator;
import com.sollevel.auth.flt1.Flt1Authenticator;
import com.sollevel.auth.flt2.Flt2Authenticator;
import com.sollevel.auth.fhis2.FHIS2Authenticator;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.prp.PRP1Authenticator;
import com.sollevel.jsonlog.logger.JsonLogger;

import app.core.model.AccessType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AuthenticatorFactory
{
	
	private static Map<AccessType,Authenticator> authenticators = new HashMap<AccessType,Authenticator>();
	
	/**
	 * Callers must already hold the lock on authenticators. This method does not remove the map
	 * entry.
	 */
	private static void closeAuthenticator(AccessType at)
	{
		Authenticator auth = authenticators.get(at);
		if (auth != null)
		{
			auth.uninitialize();
			JsonLogger.i("OM.AuthenticatorFactory", String.format("closed %s authenticator",at) );
			
		}
	}
	
	public static void closeAuthenticators()
	{
		synchronized(authenticators)
		{
			Set<AccessType> keys = authenticators.keySet();
			for (AccessType key:keys)
			{
				closeAuthenticator(key);
			}
			// Clearing after the loop rather than inside it avoids changing the key set while
			// iterating over it.
			authenticators.clear();
		}
	}
	
	/**
	 * The Context is used only when an authenticator is created. A cached one is returned whatever
	 * ctx is passed.
	 */
	public static Authenticator getAuthenticator(AccessType at, Context ctx)
	{
		synchronized(authenticators)
		{
			Authenticator auth = authenticators.get(at);
			if (auth != null)
			{
				return auth;
			}
			else
			{
				switch (at)
				{
					case GIS:
						auth = new GisAuthenticator(ctx);
						break;
					case CG:
						auth = new CgAuthenticator(ctx);
						break;
					case GC:
						auth = new GcAuthenticator(ctx);
						break;
					case FLT2:
						auth = new Flt2Authenticator(ctx);
						break;
					case FHIS:
						auth = new FHISAuthenticator(ctx);
						break;
					case FHIS2:
						auth = new FHIS2Authenticator(ctx);
						break;
					case DS:
						auth = new DSAuthenticator(ctx);
						break;
					case FLT1:
						auth = new Flt1Authenticator(ctx);
						break;
					case PRP1:
						auth = new PRP1Authenticator(ctx);
						break;
					// An AccessType without a case leaves auth null, so null is returned and
					// nothing is cached.
					default:
						break;
					
				}
				
				if (auth != null)
				{
					// Stored inside the lock, so concurrent callers asking for the same type
					// cannot create a second instance.
					authenticators.put(at, auth);
					auth.initialize();
				}
			}
		
			return auth;
		}
		
	}
}
