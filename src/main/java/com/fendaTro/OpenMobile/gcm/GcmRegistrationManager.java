package com.fendaTro.OpenMobile.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.core.subscriber.EventSubscriber;
import app.device.AppConstants;
import app.device.DeviceUtils;
import app.device.Logger2;
import app.device.SdkUtil;
import app.device.StringUtils;
import app.core.events.AppLaunchEvent;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.EventListener;
import app.core.events.NetworkChangeEvent;
import app.core.events.ProvisionEventType;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager.ConnectionListener;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.support.UiPreferences;
import com.sollevel.events.OMLocaleEvent;

import de.telekom.gca.R;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Single manager that registers for push messages and reports the id to the server. It is
 * triggered by app launch, provisioning, network change, locale change, and regained connectivity
 * after a failed send.
 */
public class GcmRegistrationManager {
	GoogleCloudMessaging gcmClient;
	String registrationId;
	
	Context context;
	private ConnectionAvailableListener connectionListener;
	private static GcmRegistrationManager instance;
	EventListener<NetworkChangeEvent> eventListener;
	EventListener<ProvisionEventType> networkListener;
	
	/**
	 * Listeners and the locale subscription are attached here, once, when getInstance first builds
	 * the manager.
	 */
	private GcmRegistrationManager(Context context) {
		this.context = context;
		connectionListener = new ConnectionAvailableListener();
		attachStartListener();
		attachNetworkListener();
		attachJobListener();
		subscribeLocaleChanges();
	}

	private long elapsedMillis(long before, long after){
		return after - before;
	}
	
	
	/**
	 * regId, profileId and platform come from the json argument; everything else comes from build
	 * info, resources and the active profile.
	 */
	private String buildRegistrationPayload(JSONObject json){
		String regId = json.optString("regId");
		String profileId = json.optString("profileId");
		String customerId = DirectoryManager.getInstance(context).getCompanyID();
		String bundleClass = json.optString("platform");
		String productVersion = context.getString(R.string.ipass_internal_version_number);
		String model = Build.MODEL;
		String manufacturerName = Build.MANUFACTURER;
		String osVersion = Build.VERSION.RELEASE;
		String prodName = context.getString(R.string.entity_name);
		String language = Locale.getDefault().toString();
		String oldRegId = ActiveProfileManager.getInstance(context).getRegistrationId();
		String bunleClass = context.getString(R.string.target_class);
		String userName = ActiveProfileManager.getInstance(context).getUserName();
		String guid = DeviceUtils.getSecuredDeviceId(context);
		String domain = ActiveProfileManager.getInstance(context).getDomain();
		String prefix = ActiveProfileManager.getInstance(context).getPrefix();

		PushRegistration.PushRegistrationBuilder builder = new PushRegistration.PushRegistrationBuilder(regId, profileId, customerId);
		builder.manufacturer(manufacturerName);
		builder.model(model);
		builder.osVersion(osVersion);
		// bundleClass receives the target_class resource held in bunleClass, while platform
		// receives the json "platform" value held in bundleClass.
		builder.bundleClass(bunleClass);
		builder.productVersion(productVersion);
		builder.oldId(oldRegId);
		builder.userId(userName);
		builder.guid(guid);
		builder.language(language);
		builder.platform(bundleClass);
		builder.prodName(prodName);
		builder.domain(domain);
		builder.prefix(prefix);
		PushRegistration push = builder.build();
		

		GcmMessageFormatter formatter = new GcmMessageFormatter(push);
		return formatter.toJsonString();
	}
	
	
	/**
	 * Saved together with the current version code; getStoredRegistrationId treats an id saved
	 * under another version as absent.
	 */
	void storeRegistrationId(String regId){
		//storing the registration id and app version in preferences
		ActiveProfileManager mgr =ActiveProfileManager.getInstance(context);
		int appVersion = getAppVersionCode();
		
		mgr.storeRegistrationId(regId, appVersion);
		Logger2.i(LOG_TAG, new Object[]{"Saving regId on app version "+ appVersion});
		
	}
	
	
	AtomicInteger requestCounter = new AtomicInteger();
	/**
	 * Each request gets a new callback, JSON content type and post-data logging off; the result is
	 * handled in RegistrationHttpCallback.
	 */
	void sendRegistrationRequest(String url, JSONObject json) throws IOException {
		
		Logger2.i(LOG_TAG, new Object [] {"sendHttpRequest with GCMRegistration id"});
		
		String formatedJson =buildRegistrationPayload(json);
		Logger2.d(1, LOG_TAG, new Object[]{SdkUtil.addEncDelimiter(formatedJson)});
		
		RegistrationHttpCallback httpCallback = new RegistrationHttpCallback(AppConstants.serverUrl);
		httpCallback.getHttpClient().setContentType("application/json");
		httpCallback.getHttpClient().setLogPostData(false);
		httpCallback.sendRequest(url, 1, formatedJson);
		
	}
	
	/** 
	 * @return true if no failed registration was recorded or at least 24hrs (86400000 ms) passed since the last one, false otherwise
	 */
	private boolean isRegistrationRetryDue() {
		long lastFailureTime = UiPreferences.getTimestamp(context);
		// A timestamp of 0 means no failure is on record.
		if (lastFailureTime == 0){
			//no failure recorded, register
			return true;
		}
		
		long elapsedMillis = elapsedMillis(lastFailureTime, System.currentTimeMillis());
		
		// 86400000 ms is 24 hours: after a failure at time t, registration resumes from t +
		// 86400000.
		return elapsedMillis >=86400000;
		
	}
	
	private boolean isRetryableStatus(int statusCode){
		// Any 4xx or 5xx status counts as a recordable failure.
		return (statusCode >= 400 && statusCode < 600);
	}
	
	
	private class RegistrationHttpCallback implements HttpCallback {

		HttpRequestSender httpClient = null;

		RegistrationHttpCallback(String serverUrl) {
			httpClient = new HttpRequestSender(this, serverUrl);
		}

		HttpRequestSender getHttpClient() {
			return httpClient;
		}

		void sendRequest(String url, int method, String request){
			httpClient.sendHttpRequest(url, method, request);
		}
		

		@Override
		public void httpInterfaceCallback(HttpResponse2 httpResponse) {
			// On 200 the connection listener is removed, so reconnects stop triggering
			// registration.
			if (httpClient.getStatusCode() == 200) {
				ConnectionUtil.unregisterConnectionAvailableListener(connectionListener);                       
				Logger2.i(LOG_TAG, new Object [] {"Successfully sent GCM registration id"});
			}
			else {
				
					//server failure, record the failure time if a retry is due
					if (isRetryableStatus(httpClient.getStatusCode()) && isRegistrationRetryDue()){
						UiPreferences.setTimestamp(context, System.currentTimeMillis());
						Logger2.i(LOG_TAG, new Object[]{"Added timestamp for registration failure"});
					}
					//refresh registration trigger
					refreshConnectionListener();
				
				Logger2.e(LOG_TAG, "Failed to send GCM registration id");
			}
		}

	}
	
	
	private void attachStartListener(){
		startListener = new ServiceEventListener(this, AppLaunchEvent.class);
		EventBus2.getInstance().attachListener(startListener);
	}
	
	private void attachNetworkListener(){
		networkListener = new PlatformEventListener(this, ProvisionEventType.class);
		EventBus2.getInstance().attachListener(networkListener);
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean isPlayServicesAvailable() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			Logger2.i(LOG_TAG, new Object[]{"No valid Google Play Services APK found."});
			return false;
		}
		return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersionCode() {
		try {
			// The version code of this package; a lookup failure becomes a RuntimeException.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	
	private void attachJobListener(){
		eventListener = new DeviceEventListener(this, NetworkChangeEvent.class);
		EventBus2.getInstance().attachListener(eventListener);
	}

	/**
	 * Gets the current registration ID for this app from persistence.
	 * <p>
	 * If the stored registration ID is for a different version of the app,
	 * an empty string is returned.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getStoredRegistrationId() {
		ActiveProfileManager activeProfiler = ActiveProfileManager
				.getInstance(context);
		// An id saved under another version yields "", forcing a fresh registration after an app
		// update.
		int registeredVersion = activeProfiler.getAppVersion();
		if (registeredVersion != getAppVersionCode()) {
			Logger2.i(LOG_TAG, new Object[]{"App version changed."});
			return "";
		}
		
			Logger2.i(LOG_TAG, new Object[]{"registration id"+activeProfiler.getRegistrationId() });
		return activeProfiler.getRegistrationId();
	}

	/**
	 * There will only be one instance of this manager.
	 * 
	 * @param context
	 * @return Instance of the GCM manager.
	 */
	public static GcmRegistrationManager getInstance(Context context) {
		// The context from the first call is kept in the static instance; later contexts are
		// ignored.
		if (instance == null) {
			instance = new GcmRegistrationManager(context);
		}
		return instance;
	}

	/**
	 * Triggers the GCM registration task if doing so doesn't violate the
	 * validity period.
	 */
	public void register() {
		// Inside the 24-hour failure window nothing happens. Otherwise the stored id is cleared
		// first, so the check that follows finds it empty and a task starts whenever Play Services
		// is available.
		if (isRegistrationRetryDue()) {
			// If no registration retry attempt within the valid period from
			// last failure, proceed with new registration attempt

			// This clears the stored registration ID
			storeRegistrationId("");

			// Google play is available, will retrieve from preference the
			// registeration id
			if (isPlayServicesAvailable()) {
				registrationId = getStoredRegistrationId();

				// Null and empty both start a registration task.
				if (StringUtils.isNullOrEmpty(registrationId))
					startRegistrationTask();
			}

		} else {
			Logger2.i(LOG_TAG, new Object[]{
					"Registration retry attempt ignored since time not elapsed."});
		}

	}

	/**
	 * Sets up a separate thread to perform the GCM registration request using
	 * the HTTP client.
	 */
	private void startRegistrationTask() {
		// A new task each time, since an AsyncTask can be executed only once.
		RegistrationTask mRegisterTask = new RegistrationTask(GcmRegistrationManager.this);
		mRegisterTask.execute(null, null, null);
	}
	private void subscribeLocaleChanges() {
				EventBus.getInstance().subscribe(OMLocaleEvent.class, 
						new LocaleChangeSubscriber());
	}
	private class ConnectionAvailableListener implements
			ConnectionListener {

		@Override
		public void onConnection(boolean connected, BaseNetwork network) {
			// Disconnect callbacks are ignored.
			if (connected) {
				register();
			}
		}

	}

	private void refreshConnectionListener() {
		// Removed and then added again, so each failure ends with the listener attached for the
		// next connection.
		ConnectionUtil.unregisterConnectionAvailableListener(connectionListener);
		ConnectionUtil.registerConnectionAvailableListener(connectionListener);
	}

	public static final String LOG_TAG = "OM.PushNotification";
	public final static String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID"; 
	private EventListener<AppLaunchEvent> startListener;
	
	
	
	/**
	 * Re-registers when a locale change event is received.
	 *
	 */
	private class LocaleChangeSubscriber extends EventSubscriber<OMLocaleEvent> {
		@Override
		public void onEvent(OMLocaleEvent event) {
			// Registers again so the server receives the new "lang" value.
			Logger2.i(LOG_TAG, new Object[]{"received local change"});
				register();
		}
	}
	
	
	
}
