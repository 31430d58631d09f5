package com.sollevel.auth.devicescape;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.policy.DsPreferences;

import com.sollevel.demeter.DemeterManager;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/***
 * 
 * DSRegistrar class is to facilitate DeViceScape Registration process.
 * Registers a receiver callback for DS registration data to be broadcasted
 * when it's available, starts the DS login to acquire the registration data
 * and waits for it. The registration data, together with the provided
 * username and password, is then sent to the registration server.
 *
 */
public class DsRegistrar implements ServiceConnection {
	/**
	 * Filled with the received registration extras. Package-visible and reset to null before each
	 * wait, so a bundle left from an earlier call is never reused.
	 */
	Bundle dsRegBundle;
	private Context context;
	private BroadcastReceiver dataReceiver = new RegDataReceiver(this);
	/**
	 * Created fresh by each getDSRegData call. It stays null until that method has run once.
	 */
	private CountDownLatch dataLatch;
	static String TAG = "OM.DSRegistrar";
	/**
	 * Static, so registrations from all DsRegistrar instances run one at a time.
	 */
	private static final Object LOCK = new Object();

	/***
	 * DS service Registration result callback handler
	 *
	 */
	private class RegistrationResultHandler implements DsRegistrationHelper.DsRegistrationCallback {
		@Override
		public void onDSRegistrationCallback(boolean registered) {
			setDSRegistered(registered);
			if(registered) {
				DemeterManager dmgr = DemeterManager.getInstance(context);
				if(dmgr != null) {
					dmgr.updateDeviceRecord();
				}
			}
		}
	}

	/**
	 * Returns -1 if already registered, if no registration data arrived, or if the URL is missing.
	 * Otherwise it returns what registerDSUsingAs returns.
	 */
	private int registerDsUsingData(String username, String password) {
		int res = -1;
		DsPreferences prefs = DsPreferences.getInstance(context);
		if(!prefs.isDsRegistered()) {
			DsRegData data = getDSRegData(username, password);
			if (data != null) {
				DsRegistrationHelper dsRegHelper = new DsRegistrationHelper();
				dsRegHelper.registerCallback(new RegistrationResultHandler());
				res = dsRegHelper.registerDSUsingAs(context, data);
			} else {
				JsonLogger.e(TAG, "DS Registration data is null, registration cannot proceed!!!");
			}
		}
		return res;
	}

	public DsRegistrar(Context context) {
		this.context = context;
	}
	/***
	 *  Register username password combo with devicescape, if it's already registered,
	 *  no action is taken.
	 * @param username  username to be used for registration
	 * @param password  password to be used for registration
	 * @return true -- success, false - otherwise
	 */
	private boolean registerDsAndCheck(String username, String password) {
		// Only a result of exactly 1 counts as success. An already registered device yields false,
		// because no request is made.
		synchronized(LOCK) {
			JsonLogger.i(TAG, "registerDSUsingAS called");
			int res = registerDsUsingData(username, password);
			JsonLogger.i(TAG, "registerDSUsingAS return=", res);
			return res == 1;
		}
	}

	/**
	 * Appends one mask char per input char: 'L' for ASCII a-z, 'X' for anything else. For example,
	 * "ab1C" becomes "ab1CLLXX". 20 is only the initial capacity, so longer input still works.
	 */
	private String appendCaseMask(String str) {
		StringBuffer idCaseMask = new StringBuffer(20);
		int idx = 0;
		int len = str.length();
		while(idx < len) {
			idCaseMask.append(((str.charAt(idx) >= 'a') && (str.charAt(idx) <= 'z')) ? 'L' : 'X');
			idx++;
		}
		return str + idCaseMask.toString();
	}

	// NOTE: This method should never be called on  UI thread
	public DsRegData getDSRegData(String username, String password) {
		DsRegData data = null;
		DsPreferences dsPrefs = DsPreferences.getInstance(context);
		if(!dsPrefs.isDsRegistered()) {
			// Set up a receiver for the notification
			IntentFilter filter = new IntentFilter();
			// The receiver is registered before startLogin, so a broadcast sent during login is
			// not missed.
			filter.addAction("com.fendaTro.intent.DSRegData_Available");
			LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, filter);
			dsRegBundle = null;
			dataLatch = new CountDownLatch(1);
			// Start the DS login to acquire the registration data
			DSHelper.getInstance(context).startLogin();
			// Wait for registration data to be available
			awaitRegData(5000);
			LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
			if (dsRegBundle != null) {
				String uuid = dsRegBundle.getString("uuid");
				String sigBase64 = dsRegBundle.getString("sig");
				String encM2 = dsRegBundle.getString("enckey");
				String m2 = dsRegBundle.getString("key");
				String type = dsRegBundle.getString("type");
				String deviceModel = dsRegBundle.getString("model");
				String countryCode = dsRegBundle.getString("country");
				String locale = dsRegBundle.getString("locale");
				data = new DsRegData(type, uuid, encM2, m2, locale, deviceModel, countryCode, username, password, sigBase64);
				try {
					// URLDecoder throws IllegalArgumentException on malformed escapes. The catch
					// below keeps that from ending registration.
					JsonLogger.i(TAG, "Registration data:uuid=", (data.uuid != null ? URLDecoder.decode(data.uuid,"UTF-8") : ""), "Email=", (data.email != null ? data.email : ""));
				} catch (UnsupportedEncodingException e) {
					JsonLogger.e(TAG, e.getMessage());
				} catch (Exception ex) {} // ignore, just avoid crashing in this context
			}
		}
		return data;
	}

	/**
	 * Must only run after getDSRegData has created the latch. Extra calls on a released latch have
	 * no effect.
	 */
	final void signalDataAvailable() {
		JsonLogger.d(TAG, "Setting Data Available Signal");
		dataLatch.countDown();
	}

	private void awaitRegData(long timeout) {
		try {
			JsonLogger.d(TAG, "Waiting for Regdata Result...");
			// The return value is ignored, so a timeout and a signal are handled the same way. The
			// caller tells them apart by whether dsRegBundle is null.
			dataLatch.await(timeout, TimeUnit.MILLISECONDS);
			JsonLogger.d(TAG, "Waiting for Regdata Result Done");
		} catch (InterruptedException e) {
			JsonLogger.e(TAG, e);
		} catch (Exception e) {
			JsonLogger.e(TAG, e);
		}
	}

	public void onServiceConnected(ComponentName className, IBinder binder) {
		JsonLogger.i(TAG, "service connected");
	}

	public void onServiceDisconnected(ComponentName arg0) {
		JsonLogger.i(TAG, "service disconnected");
	}

	/**
	 * Public interface to perform registration for the given dialer ID.
	 * @param dialerId  dialer ID used to build the registration credentials
	 * @return true -- success, false - otherwise
	 */
	public boolean register(String dialerId) {
		boolean res = false;
		try {
			// Any exception below is swallowed and reported as false.
			if(dialerId == null) {
				JsonLogger.e(TAG, "dialerId cannot be null");
				return res;
			}
			// The mask chars are only 'L' or 'X', never '0'. So the "00000" check on email matches
			// exactly when dialerId itself starts with "00000".
			String email = appendCaseMask(dialerId) + "@devices.example";
			String pwd = appendCaseMask(dialerId);
			if(email.startsWith("00000")) {
				JsonLogger.e(TAG,"default dialer ID, skipping registration");
				return res;
			}
			res = registerDsAndCheck(email, pwd);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * To be called either by this module or from the DS callback, to update the reg state
	 *
	 * @param regState DS registration state
	 */
	public void setDSRegistered(boolean regState) {
		DsPreferences dsPrefs = DsPreferences.getInstance(context);
		// Only true marks DSHelper. false only updates the stored preference.
		if(regState) {
			// Mark DSHelper as registered
			DSHelper.getInstance(context).setRegistered();
		}
		JsonLogger.i(TAG, "DSService regState ", regState);
		dsPrefs.setDsRegistered(regState);
	}

}
