package com.sollevel.service;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import app.core.activation.ActivationType;
import app.core.device.Deobfuscator;
import app.device.Logger2;
import app.device.StringUtils;
import app.core.events.EventRegistrar;
import app.provision.ProvisionManager;
import app.provision.ProvisionParams;

import com.sollevel.events.OMProvisionEvent;

/**
 * This is a service which manages provisioning requests initiated from other apps.
 * 
 * Parameters needed for the provision request are encoded as query parameters of the
 * intent's data Uri.
 *                                 
 * The result of the request is sent back via a broadcast with the action resultAction
 * and the result code in the extra resultExtra.
 */
public class ClientProvisioning extends JobIntentService
					implements EventRegistrar.Listener {

	private static String logTag = "OM.ClientProvisioning";
    public static String resultAction = "client_x.android.prov.result";
    public static String resultExtra = "EXTRA_RESULT";
    /**
     * Written by onHandleWork and read by sendResult, including from onProvisionCallback, so a
     * callback uses whatever mode the latest request set.
     */
    Boolean silentMode = false;
    /**
     * Delivers provisioning events to onProvisionCallback only between onCreate and onDestroy.
     */
    private EventRegistrar eventRegistrar =  new EventRegistrar();

    /**
     * Silent requests get the result only inside this process through LocalBroadcastManager;
     * otherwise it goes out as a global broadcast with the same action and extra.
     */
    private void sendResult(int result) {
        Intent intent = new Intent(resultAction);
        intent.putExtra(resultExtra, result);
        // in silent mode the result goes out as a local broadcast
        // in interactive mode it is broadcast with the service context
        if (silentMode) {
            Logger2.i(logTag, "Notifying Provision Result in Silent Mode " + result);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else {
            sendBroadcast(intent);
        }
    }
	
	@Override
    public void onCreate() {
		eventRegistrar.register(this);
		super.onCreate();
	}
	
	@Override
    public void onDestroy() {
		eventRegistrar.unregister();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleWork(Intent intent) {
		// An intent without data Uri ends the work with no broadcast at all.
		if (null == intent) return;
		Uri data = intent.getData();
		if (null == data) return;

		String pid = data.getQueryParameter("pid");
		String pin = data.getQueryParameter("pin");
		String sTest = data.getQueryParameter("test");
		String obfuscation = data.getQueryParameter("obfuscation");
		String username = data.getQueryParameter("username");
		String password = data.getQueryParameter("password");
		String domain = data.getQueryParameter("domain");
		String prefix = data.getQueryParameter("prefix");
		String sAutoLogin = data.getQueryParameter("autologin");
        String sSilentMode = data.getQueryParameter("silentmode");
        String sVersion = data.getQueryParameter("version");

        // Silent mode turns off the login flag passed to doProvision, whatever autologin says;
        // autologin still goes into ProvisionParams.
        boolean bAutoLogin = true;
        silentMode = false;
        if ( null != sSilentMode && sSilentMode.equalsIgnoreCase("Y") ) {
            silentMode = true;
            bAutoLogin = false;
            Logger2.i(logTag, "Provisioning started  in Silent Mode" );
        }

		boolean bObfuscated = false;
		if ( null != obfuscation && obfuscation.equalsIgnoreCase("Y") ) {
			bObfuscated = true;
		}

		boolean bPasswordSet = false;
		if ( !StringUtils.isNullOrEmpty(password) ) {
			bPasswordSet = true;
		}
		boolean bInvalidParam = false;

		if ( bObfuscated && bPasswordSet ) {
			password = Uri.decode(password);

			// check for version field
			if( StringUtils.isNullOrEmpty(sVersion) || !sVersion.equals("2") ) {
				password = Deobfuscator.unObfuscateData(password);
			} else {
				password = Deobfuscator.unObfuscateDatav2(password);
			}

			if ( null == password ) {
				Logger2.i(logTag, "invalid parameter");
				bInvalidParam = true;
				sendResult(11); // invalid parameter
			}
		}

		// autologin must be absent, Y or N in any case, so "yes" yields code 11; test is checked
		// only in the else branch, when pid is non-empty. More than one code-11 broadcast can go
		// out for one request.
		if (null != sAutoLogin && !sAutoLogin.equalsIgnoreCase("Y") &&
                                !sAutoLogin.equalsIgnoreCase("N") ) {
			Logger2.i(logTag, "invalid parameter" );
			bInvalidParam = true;
			sendResult(11); // invalid parameter
		} else {
			if ( !StringUtils.isNullOrEmpty(pid) &&
					null != sTest && !sTest.equalsIgnoreCase("Y") && !sTest.equalsIgnoreCase("N") ) {
				Logger2.i(logTag, "invalid parameter" );
				bInvalidParam = true;
				sendResult(11); // invalid parameter
			}
		}

		boolean bDone = false;
		if ( !bInvalidParam ) {
			boolean bTestMode = false;
			if ( null != sTest ) {
				bTestMode = sTest.equalsIgnoreCase("Y");
			}

			// creating provision params
			boolean bAutoLoginSet = (null != sAutoLogin);
			// autologin=n gives bAutoLoginSet true and bAutoConnect false; a missing autologin
			// gives false for both.
			boolean bAutoConnect = (null != sAutoLogin) && sAutoLogin.equalsIgnoreCase("Y");
			ProvisionParams provParam = new ProvisionParams(prefix, username, domain, password, bAutoLoginSet, bAutoConnect);

			ProvisionManager prov = ProvisionManager.getInstance(getApplicationContext());
			// A missing pin is passed as an empty string.
			ProvisionManager.ProvisionStatus ret = prov.doProvision(pid, (null!=pin?pin:""), "", bTestMode, provParam, bAutoLogin, ActivationType.URL_DRIVEN);
			// A status not listed here leaves bDone false, so the service keeps running until
			// onProvisionCallback reports completion. When busy in silent mode, code 34 is sent
			// without stopping.
			if ( ret == ProvisionManager.ProvisionStatus.STATUS_BUSY ) {
				 if ( silentMode ) {
                     sendResult(34);
                 } else {
                     sendResult(1);
                     bDone = true;
                 }
			} else if ( ret == ProvisionManager.ProvisionStatus.STATUS_INVALID_PROFILE ) {
				sendResult(10);
				bDone = true;
			} else if ( ret == ProvisionManager.ProvisionStatus.STATUS_NOT_POSSIBLE ) {
				sendResult(32);
				bDone = true;
			} else if ( ret == ProvisionManager.ProvisionStatus.STATUS_PROVISION_SUCCESSFUL ) {
				sendResult(0);
				bDone = true;
			}
		} else {
			bDone = true;
		}
		if ( bDone ) {
			stopSelf();
		}

	}
	
	@Override
	public void onProvisionCallback(OMProvisionEvent omProvisionEvent) {

		// Locks on the service instance, so overlapping callbacks map and send their results one
		// after another.
		synchronized (this) {
		ProvisionManager.ProvisionState state = omProvisionEvent.getOperationState();
		ProvisionManager.ProvisionResult result = omProvisionEvent.getResult();
		
		Logger2.i(logTag, "state:", state, "result:", result);
		
		// Only a completed operation produces a broadcast and stops the service; other states are
		// just logged.
		if ( state == ProvisionManager.ProvisionState.PROVISION_COMPLETED ) {
			int nResult = 0;

			// map the provisioning result to the code broadcast to the requester
			switch (result) {
				case SUCCESS:
					nResult = 0;
					break;
				case INTERNAL_ERROR:
					nResult = 2;
					break;
				case INVALID_PROFILEID:
					nResult = 10;
					break;
				case INVALID_PIN:
				case INVALID_PROFILE_MODE:
					nResult = 33;
					break;
				case INCOMPATIBLE_DOMAIN:
					nResult = 20;
					break;
				case INCOMPATIBLE_PREFIX:
					nResult = 21;
					break;
				case INCOMPATIBLE_USERNAME:
				case INCOMPATIBLE_PASSWORD:
					nResult = 23;
					break;
				case INCOMPATIBLE_AUTO_CONNECT:
					nResult = 22;
					break;
				case SERVER_ERROR:
					nResult = 30;
					break;
				case ACTIVATION_ERROR:
					nResult = 31;
					break;
				case NO_INTERNET_CONNECTION:
					nResult = 32;
					break;
				// Results not listed get code 1, the same code an interactive busy request
				// receives.
				default:
					nResult = 1;
			}
			sendResult(nResult);
			stopSelf();
		}
		}
	}
}
