/*
 * Runs hotspot login, logout, terms-and-conditions acceptance, log upload and registration-data
 * retrieval through one OMDSHotspot object, and reports outcomes as local broadcasts. The single
 * instance made by getInstance registers a receiver for the hotspot library's local login
 * broadcasts. The receiver maps each one to a status and either broadcasts it at once (login
 * started, T&C needed) or posts it to a main-looper Handler. That handler also gets authentication
 * timeouts, so login results and timeouts are handled one at a time on the main thread. A failed
 * result starts a connectivity test whose callback sends the final status, and the login-attempt
 * and logout tasks share the dsThread field so a new one is refused while the last is alive.
 */
package com.sollevel.auth.devicescape;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import app.core.events.EventBus;
import app.core.model.NetworkType;
import app.wifi.manager.ConnectionManager;
import app.core.connection.probe.ConnectionTester;
import app.policy.DsPreferences;
import app.core.subscriber.EventSubscriber;
import app.device.NamedThread;
import app.core.thread.PreLoginThread;

import com.devicescape.hotspot.core.SSID;
import com.cytaren.ds.OMDSHotspot;
import com.sollevel.auth.AuthTimeoutListener;
import com.sollevel.auth.AuthTimer;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.jsonlog.logger.ActivationTransaction;
import com.sollevel.jsonlog.logger.JsonLogger;

/**
 * Helper around the Devicescape hotspot library.
 * Drives hotspot login, logout, T&C acceptance and registration data retrieval,
 * and reports the results through local broadcast intents.
 */
@SuppressWarnings("deprecation")
public class DSHelper implements AuthTimeoutListener {
	
    /** The singleton instance **/
    private static DSHelper instance;

    /**
     * Kept from the first getInstance call and used for every system service, preference lookup
     * and local broadcast made here.
     */
    Context context = null; // / < our context
    
    /**
     * Registered once in the constructor and never unregistered in the shown code, so it lives as
     * long as the singleton.
     */
    private HotspotReceiver receiver; // / < hotspot broadcasted intent processor
    
    /* Devicescape hotspot object */
	OMDSHotspot hotspot;
	
	/**
	 * Holds the last login-attempt or logout thread; startLoginAttempt and startLogout refuse to
	 * start another while it is alive. Retry and upload-log threads are not stored here.
	 */
	private NamedThread dsThread;
    /**
     * Passed to every connectivity test started by testConnectivity; the callback receives an id
     * back but does not use it.
     */
    private final int connectivityTestId = 12;
    /**
     * Status of the last failed or timed-out login, saved before a connectivity test and read by
     * ConnectivityCallback when the result arrives; a second failure before that callback
     * overwrites it.
     */
    private int lastResult;
	
    /**
     * Bound to the main looper in the constructor, so messages sent from any thread are handled on
     * the main thread, one after another.
     */
    static Handler handler; // / < handler of hotspot login results and auth timeouts
    
    /**
     * Running authentication timer, or null; it is only created while DS is registered, is
     * replaced on each start and is cleared by stopAuthenticationTimer or sendLogoutStatus.
     */
    private AuthTimer authTimer;
    
    /**
     * While set, hotspot authentication results are ignored.
     * Cleared when a hotspot login starts.
     */
    public static boolean hotspotBusy; 
    
    /**
     * Synchronized so that concurrent first calls build only one instance; the context from the
     * first call is kept and later arguments are ignored.
     */
    public static synchronized DSHelper getInstance(Context context)
    {
        if (instance == null) {
            instance = new DSHelper(context);
        }
        return instance;
    }

    /**
     * Constructor for the DSHelper Singleton
     * @param context Service context to be used by this instance
     */
    private DSHelper(Context context) // / < private constructor for singleton object
    {
        this.context = context;
        // Connection events from this subscription drive uploadLog through onConnectionEvent.
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class,  new ConnectionEventSubscriber());
	    hotspot = new OMDSHotspot(this.context);
	    handler = new Handler(Looper.getMainLooper(), new AuthResultHandler());
	    receiver = new HotspotReceiver();
	    // Registered last, so the hotspot object and the handler that incoming login broadcasts
	    // need already exist.
	    receiver.register();
	    ActivationTransaction.i("OM.DSHelper", "initialized DSHelper");
    } 

    /**
     * Returns the result of hotspotLogin, or -1 if any step throws.
     */
    final int doHotspotLogin() 
    {
        int res = -1;
        try {
        	JsonLogger.d("OM.DSHelper", "doHotspotLogin entry");
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Cleared first so that results from this attempt are not dropped by
            // AuthResultHandler.
            hotspotBusy = false;
            // Started before the login call so that an attempt that never reports back still ends
            // in onAuthTimeout.
            startAuthenticationTimer();
            new PreLoginThread().start();
		    res = hotspot.hotspotLogin(wifi);
			JsonLogger.d("OM.DSHelper", "doHotspotLogin Exit");
        } catch (Exception e) {
            JsonLogger.e("OM.DSHelper", e);
        }
        return res;
    }
	
	/**
	 * False when no hotspot object exists; otherwise the library decides, and most operations
	 * below check this before doing anything.
	 */
	boolean isInitialized()
	{
		if (hotspot != null) {
			return hotspot.isHotSpotInitialized();
		}
		return false;
	}  
    
    /**
     * Each intent passes through onReceive, handleIntent and mapActionToState, and mapped states
     * go on to handleHotspotState; exceptions are logged at two levels so none escapes the
     * receiver.
     */
    public class HotspotReceiver extends BroadcastReceiver 
    {
        /**
         * handle android broadcast intent for hotspot service
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            try {
                handleIntent(context, intent);
            } 
            catch (Exception e) {
                JsonLogger.e("OM.DSHelper", "Exception trying to queue intent in HotspotBroadcastReceiver.onReceive()");
            }
        }
        
        /**
         * process hotspot android intent, logging any failure
         * @param context
         * @param intent
         */
        private void handleIntent(Context context, Intent intent)
        {
            try {
                JsonLogger.i("OM.DSHelper", "recieved intent:" + intent.getAction());
                mapActionToState(context, intent);
            }
            catch (Exception ex) {
                JsonLogger.e("OM.DSHelper", "Exception trying to process intent in HotspotBroadcastReceiver.onReceive()");
                JsonLogger.e("OM.DSHelper", ex.getMessage());
            }
        }
        
        /**
         * map hotspot android intent to a hotspot state
         * @param context - Context for service
         * @param intent - service defined intent
         */
        private void mapActionToState(Context context, Intent intent) 
        {
            // State 0 is never dispatched, because unmapped actions return before
            // handleHotspotState.
            int state = 0;
            String packageName = intent.getPackage();
            // Accepted only when the action is SCREEN_ON or the intent's package is this app's
            // own; a broadcast whose sender set no package counts as foreign. A null action throws
            // here and is logged by handleIntent.
            if (intent.getAction().equals("android.intent.action.SCREEN_ON") || 
                ((packageName != null) && packageName.equals(context.getPackageName()))) {
    
                String action = intent.getAction();
                if (action.equals("com.devicescape.hotspot.LOGIN_STARTED")) {
                    state = OMDSHotspot.DS_CONNECT_LOGIN_STARTED;
                } 
                else if (action.equals("com.devicescape.hotspot.LOGIN_FAILED")) {
                    state = OMDSHotspot.DS_CONNECT_LOGIN_FAILED;
                } 
                else if (action.equals("com.devicescape.hotspot.LOGIN_NO_ACCOUNT")) {
                    state = OMDSHotspot.DS_CONNECT_NO_CREDENTIALS;
                } 
                else if (action.equals("com.devicescape.hotspot.LOGIN_NONE_REQUIRED")) {
                    state = OMDSHotspot.DS_CONNECT_OK_NO_LOGIN;
                } 
                else if (action.equals("com.devicescape.hotspot.LOGIN_SUCCESSFUL")) {
                    state = OMDSHotspot.DS_CONNECT_OK;
                }
                else if (action.equals("com.devicescape.hotspot.LOGIN_NEED_TC_ACCEPT")) {
                    state = OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT;
                }
                else {
                    // Accepted intents with any other action, SCREEN_ON included, are dropped
                    // without logging.
                    return;
                }
                handleHotspotState(state, intent);
            } 
            else {
                // Source of the intent is neither this app nor the system
                JsonLogger.i("OM.DSHelper", String.format("HotspotBroadcastReceiver: foreign intent (%s), returning", intent.getAction()));
            }
        }

        /**
         * normalize state from intent
         * @param status - normalized state
         * @param intent - intent from DS service
         */
        private void handleHotspotState(int status, Intent intent) 
        {
            // Stays 0 for LOGIN_FAILED and NEED_TC_ACCEPT, which do not query the library's
            // sequence.
            long sequence = 0;
            // get extras from intent
            try {
                String ssidstr = intent.getStringExtra("ssid");
                String bssidstr = intent.getStringExtra("bssid");
                SSID ssid = null;
                // An SSID is built only when both the ssid and bssid extras are present; otherwise
                // the loggers receive null.
                if (ssidstr != null && bssidstr != null) {
                    ssid = new SSID(ssidstr);
                    ssid.toString();
                }
                
                JsonLogger.i("OM.DSHelper", "handleHotspotState: ssid="+ssidstr+"; bssid="+bssidstr);
                switch (status) {
	                case OMDSHotspot.DS_CONNECT_LOGIN_STARTED: //// user has started a login
		                sequence = hotspot.hotspotGetSequence();
		                break;
	
		            case OMDSHotspot.DS_CONNECT_LOGIN_FAILED: //// login failed
		                JsonLogger.i("OM.DSHelper", "LOGIN_FAILED", ssid, context);
		                break;
		                
		            case OMDSHotspot.DS_CONNECT_NO_CREDENTIALS: 
		            	sequence = hotspot.hotspotGetSequence();
		            	JsonLogger.i("OM.DSHelper","LOGIN_NO_ACCOUNT", ssid, context);
		            	break;
		
		            case OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT: //// DS connected, need TC acceptance
		            	JsonLogger.i("OM.DSHelper","DS_CONNECT_NEED_TC_ACCEPT", ssid, context);
		                break;
		                
		            case OMDSHotspot.DS_CONNECT_OK_NO_LOGIN: //////  no login required
		                sequence = hotspot.hotspotGetSequence();
		                JsonLogger.i("OM.DSHelper", "LOGIN_NONE_REQUIRED", ssid, context);
		                break;
		                
		            case OMDSHotspot.DS_CONNECT_OK: /////// success
		            	sequence = hotspot.hotspotGetSequence();
		            	JsonLogger.i("OM.DSHelper", "LOGIN_SUCCESSFUL", ssid, context);
    			}
    		    // LOGIN_STARTED and NEED_TC_ACCEPT are broadcast directly, while every other
    		    // status is queued as a what=1 message so that AuthResultHandler stops the timer
    		    // and chooses between success and a connectivity test.
    		    if(status == OMDSHotspot.DS_CONNECT_LOGIN_STARTED)
				{
					sendLoginStarted(sequence);
				}
				else if(status == OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT)
                {
                    sendLoginStatusWithTc(status);                    
                }
				else
				{
					Message msg = new Message();
					msg.what = 1; //LOGIN Result msgtype
					msg.arg1 = status;
					// The long is boxed to Long, which extractSequence requires; any other type
					// would be read as 0.
					msg.obj = sequence;
					handler.sendMessage(msg);
				}
			} 
			catch (Exception e) {
				JsonLogger.e("OM.DSHelper", e.getMessage());
			}
		}
		
        /**
         * register for android intents from hotspot service
         */
        public void register() 
        {
            // Uses LocalBroadcastManager, so only broadcasts sent inside this process arrive;
            // these six actions are the ones mapActionToState maps.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.devicescape.hotspot.LOGIN_STARTED");
            intentFilter.addAction("com.devicescape.hotspot.LOGIN_FAILED");
            intentFilter.addAction("com.devicescape.hotspot.LOGIN_NO_ACCOUNT");
            intentFilter.addAction("com.devicescape.hotspot.LOGIN_NONE_REQUIRED");
            intentFilter.addAction("com.devicescape.hotspot.LOGIN_SUCCESSFUL");
            intentFilter.addAction("com.devicescape.hotspot.LOGIN_NEED_TC_ACCEPT");
            LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
        }
    }
	
	/**
	 * Carries the library's sequence number for the attempt that just began; the timer keeps
	 * running.
	 */
	private void sendLoginStarted(long sequence)
	{
		Intent sIntent 	= new Intent();
        sIntent.setAction("com.fendaTro.intent.DS.login_started");
                    
		sIntent.putExtra("sequence", sequence);
		
        LocalBroadcastManager.getInstance(context).sendBroadcast(sIntent);
	
	}
	
    /**
     * internal routine to get the TC message and broadcast the
     * login status
     * @param status current hotspot connect status
     */
    private void sendLoginStatusWithTc(int status) {
        
        // Returns with no broadcast and no timer change when the Wi-Fi service or its connection
        // info is missing.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return;
        }
        WifiInfo winfo = wifiMgr.getConnectionInfo();
        if (winfo == null) {
            return;
        }
        // Built from the current connection, not from the intent extras, so the T&C is looked up
        // for whatever network is connected now.
        SSID ssid = new SSID(winfo);
        
        JsonLogger.i("OM.DSHelper", "Getting TC for SSID=", winfo.getSSID(), " and bssid=", winfo
                .getBSSID());
        String tcMessage = _getTC(ssid);
        // A null T&C also leaves the timer running, so the timeout path reports the outcome later.
        // When no timer is running, the timeout path is taken at once.
        if (tcMessage != null) {
            JsonLogger.i("OM.DSHelper", "TC =", tcMessage);
            Intent sIntent = new Intent();
            sIntent.setAction("com.fendaTro.intent.DSLoginStatus");
            
            sIntent.putExtra("results", status);
            sIntent.putExtra("tcmessage", tcMessage);
            
            LocalBroadcastManager.getInstance(context).sendBroadcast(sIntent);
            stopAuthenticationTimer();
            
        }
        else if (authTimer == null) {
            onAuthTimeout();
        }
    }
    
    /**
     * Consumed by RegDataReceiver, which hands the extras to its DsRegistrar.
     */
    private void sendRegData(Bundle bundle)
    {
        Intent sIntent 	= new Intent();
        sIntent.setAction("com.fendaTro.intent.DSRegData_Available");
        
        sIntent.putExtras(bundle);
                    
        LocalBroadcastManager.getInstance(context).sendBroadcast(sIntent);
    }
    
    /**
     * send broadcast intent with the login result from the DS Hotspot
     * @param status new status from hotspot connect task
     * @param sequence Sequence from the hotspot login
     */
    void sendLoginStatus(int status, long sequence) 
    {
        // Same action as the T&C broadcast, but carrying a sequence instead of a tcmessage extra.
        Intent sIntent 	= new Intent();
        sIntent.setAction("com.fendaTro.intent.DSLoginStatus");
                    
        sIntent.putExtra("results", status);
        sIntent.putExtra( "sequence", sequence );
        
        LocalBroadcastManager.getInstance(context).sendBroadcast(sIntent);
    }
    
    final void sendLogoutStatus(int status) {
        // Clears the timer directly, without the registration check that stopAuthenticationTimer
        // applies, before the logout result goes out.
        if (authTimer != null) {
            authTimer.stop();
            authTimer = null;
        }
        Intent sIntent 	= new Intent();
        sIntent.setAction("com.fendaTro.intent.DSLogoutStatus");
        
        sIntent.putExtra("results", status);
        
        LocalBroadcastManager.getInstance(context).sendBroadcast(sIntent);
    }
    
    /**
     * Statuses that pass go out with their sequence; any other status is first checked with a
     * connectivity test.
     */
    private boolean isSuccessResult(int status) {
    	return (status == OMDSHotspot.DS_CONNECT_OK ||
    			status == OMDSHotspot.DS_CONNECT_OK_NO_LOGIN ||
    			status == OMDSHotspot.DS_CONNECT_OK_NO_LOGIN_NOTICE ||
    			status == OMDSHotspot.DS_CONNECT_OK_NOTICE);
    }


    class AuthResultHandler implements Handler.Callback 
    {
        /**
         * Returns the Long stored in msg.obj, or 0 when obj is null or of another type, as in
         * timeout messages.
         */
        private long extractSequence(Message msg) {
            long sequence = 0;
            try {
                if (msg.obj != null) {
                     if (msg.obj instanceof Long){
                         sequence = (Long)msg.obj;
                     }
                }
            } catch (Exception e) {
                  JsonLogger.e("OM.DSHelper",e.getMessage());
            }
            return sequence;
        }

		@Override
		public boolean handleMessage(Message msg) 
		{
                // results are ignored while the hotspot is busy
                if ( DSHelper.hotspotBusy == true )
                {
                    return true;
                }
			int status = 0;
			try 
			{	
				
				JsonLogger.i("OM.DSHelper", "DSAuthResultCallBack enter");
				// Unknown message codes keep arg1 as the status and leave the timer alone.
				status = msg.arg1;
				
				switch(msg.what)
				{
					case 1:
						stopAuthenticationTimer();	//LOGIN
						break;	
					
					case 3: //AUTHTIMEOUT
						// A timeout always reports 18101, whatever arg1 holds.
						status = 18101;
						break;
					
					default:
						JsonLogger.i("OM.DSHelper",String.format("unknown message received = %d",msg.what));
				}
				// Example: a what=1 message with arg1=DS_CONNECT_LOGIN_FAILED stops the timer,
				// stores LOGIN_FAILED in lastResult and starts a test; if the network answers,
				// DS_CONNECT_OK is broadcast with sequence 0, otherwise LOGIN_FAILED.
				if( isSuccessResult(status) )
				{
					// retrieve sequence set in hotspot logic
					long sequence = extractSequence(msg);
					sendLoginStatus(status, sequence );
				}
				else
				{
			        lastResult = status;
			        testConnectivity();					
				}
				
                // The first-connection flag is cleared only after a success, so until then an
                // unregistered device still passes the registration gates in acceptTc,
                // startLoginAttempt and startLogout.
                if (isSuccessResult(status) && DsPreferences.getInstance(context).isDsFirstConnection()) {
                    JsonLogger.i("OM.DSHelper", "DS first connect attempt done with SUCCESS");
                    DsPreferences.getInstance(context).setFirstConnectionDone();
                }
				JsonLogger.i("OM.DSHelper",String.format("DSAuthResultCallBack exit message=%d result=%d",msg.what,status));			
			} 
			catch (Exception e) 
			{
				JsonLogger.e("OM.DSHelper", e);
			}
			return true;			
		} 	
	}

    /**
     * Receives events from the EventBus subscription made in the constructor and drops null ones.
     */
    private class ConnectionEventSubscriber extends EventSubscriber<OMConnectionProgressEvent> {
        @Override
        public void onEvent(OMConnectionProgressEvent event) {
            if (event != null) {
                onConnectionEvent(event);
            }
        }
        
    }
    
    public void onConnectionEvent(OMConnectionProgressEvent event) {
        // Only CONNECTED over Wi-Fi triggers a log upload; all other statuses are ignored.
        switch (event.getStatus()) {
            case CONNECTED:
                if (event.getNetworkType() == NetworkType.WIFI) {
                    ActivationTransaction.i("OM.DSHelper", "connected to WIFI network, calling DSService uploadlog");
                    uploadLog();
                }
                else {
                    ActivationTransaction.i("OM.DSHelper", "connected to network type other than Wi-Fi");
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * upload log to Devicescape
     */
    void uploadLog() {
        if (!isInitialized()) {                                            
            JsonLogger.i("OM.DSHelper", "HotSpot is not initialized");
		      return;
        }
        // Not kept in dsThread, so an upload may run alongside a login or logout task.
        new NamedThread(new DSUploadLogsTask(this)).start();
    }
    
    /**
     * update DS hotspot location data while connected
     */
    void updateLocation()
    {
    	// Location goes to the library only while ConnectionManager reports a connection, with no
    	// log otherwise.
    	if(ConnectionManager.getsInstance(context).isConnected())
    		hotspot.hotspotLocationUpdate();
    }

    /**
     * Delivers its result as a DSRegData_Available broadcast rather than a return value; an
     * uninitialized library sends nothing.
     */
    final void retrieveRegData()
    {
        JsonLogger.i("OM.DSHelper", "retrieveRegData called");
        
        if (!isInitialized()) {
            JsonLogger.e("OM.DSHelper", 
                    "retrieveRegData: DS library was not initialized");
            return;
        }
        if (hotspot.is64Bit()) {
            JsonLogger.i("OM.DSHelper", 
                    "retrieving DS registration data on 64bit device.");
        }
        hotspot.reinitHotspot(context);
        
        String uuid = hotspot.hotspotUuidEncoded();
        String sig = hotspot.hotspotSigEncoded();
        String enckey = hotspot.hotspotEncKeyStrEncoded();
        String key = hotspot.hotspotKeyStrEncoded();
        String type = hotspot.hotspotTypeStrEncoded();
        String model = hotspot.hotspotModelEncoded();
        String country = hotspot.hotspotCountryCodeEncoded();
        String locale = hotspot.hotspotLocaleEncoded();
       
        // Each value goes under a fixed key that receivers read; a null value is stored as null.
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("sig", sig);
        bundle.putString("enckey", enckey);
        bundle.putString("key", key);
        bundle.putString("type", type);
        bundle.putString("model", model);
        bundle.putString("country", country);
        bundle.putString("locale", locale);
       
        sendRegData(bundle);        
        JsonLogger.i("OM.DSHelper", "retrieveRegData Done");
    }
    
    public String _getTC(SSID ssid) {
        // A null result here makes sendLoginStatusWithTc skip its broadcast.
        String TC = hotspot.hotspotGetTC(ssid.getBytes(), ssid.getBssid());
                                          
        JsonLogger.i("OM.DSHelper", "TCMessage=",TC);
        return TC;
    }
        
    /**
     * accept the terms and conditions for the current SSID and retry the login
     * @return 50, or an error code when the hotspot is not ready
     */
    int acceptTc()
    {
    	try
    	{
    		// Each early exit broadcasts and returns the same status.
    		if (!isInitialized()) {
    		    JsonLogger.e("OM.DSHelper","_dsHotspot not initialized, set tc aborted");
    		    sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0);
    		    return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
    		}
    		// Aborts only when the device is neither registered nor on its first connection, so a
    		// first connection may go ahead unregistered.
    		if  (!DsPreferences.getInstance(context).isDsRegistered() &&
    			!DsPreferences.getInstance(context).isDsFirstConnection()	) {
    		    JsonLogger.e("OM.DSHelper","DSService registration pending, setNetworkTCAccepted aborted"); 
    			sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_PENDING,0);
    			return OMDSHotspot.DS_CONNECT_REG_PENDING;
    		}
    		// A null WifiManager throws on the next line and ends in the catch, which logs and
    		// still returns DS_CONNECT_OK.
    		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo wInfo = wifiManager.getConnectionInfo();
    		if(wInfo != null)
    		{   		    
    			SSID ssid = new SSID(wInfo);
    			JsonLogger.i("OM.DSHelper", "accepting TC for SSID=", wInfo.getSSID(),	" and bssid=", wInfo.getBSSID());

    			if (hotspot._acceptTC(ssid))
    			{
    				JsonLogger.i("OM.DSHelper", "accepting TC Succeeded, calling Login Again.");
    				// Its return value is ignored, so a refusal because dsThread is busy goes
    				// unreported.
    				startLoginAttempt();
    			}
    			else
    			{
    				JsonLogger.e("OM.DSHelper", "accepting TC Failed!!");
    				sendLoginStatus(OMDSHotspot.DS_CONNECT_LOGIN_FAILED,0);
    			}
    		}
    	}
        catch (Exception e)
        {
        	JsonLogger.e("OM.DSHelper", e.getMessage());
        }

        // Reached after success, failure, missing connection info and caught exceptions alike; the
        // outcome is reported only by broadcasts.
        return OMDSHotspot.DS_CONNECT_OK;
    }
    
    /**
     * Starts the login-attempt task on dsThread after the initialization and registration gates. A
     * refusal because the previous task is alive returns DS_CONNECT_ERROR without a broadcast,
     * unlike the other refusals.
     */
    int startLoginAttempt()
    {
        if (!isInitialized()) {
		      JsonLogger.i("OM.DSHelper", "HotSpot is not initialized");
	          sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0);
		      return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
		    }
		    if  (!DsPreferences.getInstance(context).isDsRegistered() &&
		    		!DsPreferences.getInstance(context).isDsFirstConnection()	) {
		    	JsonLogger.e("OM.DSHelper", "DSService registration pending, login aborted");
				sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_PENDING,0);
				return OMDSHotspot.DS_CONNECT_REG_PENDING;
			}
            if (dsThread != null && dsThread.isAlive())
            {
                JsonLogger.e("OM.DSHelper", "DSService thread in use, login aborted");
                return OMDSHotspot.DS_CONNECT_ERROR;
            }
            dsThread = new NamedThread(new DSSetDnsTask(this));
            dsThread.start();
            return OMDSHotspot.DS_CONNECT_OK;        
    }
    
     
    int startLogin()
    {
		// Only initialization is checked here; registration is not.
		if (!isInitialized()) {
			JsonLogger.i("OM.DSHelper", "HotSpot is not initialized");
            sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0);
	        return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
		}
		// The retry task is not kept in dsThread, so it starts even while another task is active.
		// The DS_CONNECT_REG_PENDING returned here does not reflect its outcome.
		new NamedThread(new DSRetryTask(this)).start();
	    return OMDSHotspot.DS_CONNECT_REG_PENDING;
		
    }
    
    /**
     * Returns 1 after marking the library registered and saving its UUID in preferences, or -1
     * with a REG_UNKNOWN broadcast when the library is not initialized.
     */
    int setRegistered()
    {
	    if (!isInitialized()) {
	    	JsonLogger.e("OM.DSHelper","SetDSRegistered: _dsHotspot not initialized, set tc aborted");
	        sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0);
	        return -1;
	    }
	    hotspot.hotspotSetDSRegistered();
	    String uuid = hotspot.hotspotUuid();
	    DsPreferences.getInstance(context).setUUID(uuid);
	    JsonLogger.i("OM.DSHelper", "HotspotRegistration set to Registered, uuid:",uuid);
	    return 1;
    }
    
    int logout() {
        if (!isInitialized()) {
            JsonLogger.i("OM.DSHelper", "HotSpot is not initialized");
            sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_UNKNOWN, 0);
            return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
        }

        int status = OMDSHotspot.DS_CONNECT_ERROR;
        // Exceptions from startLogout are turned into DS_CONNECT_ERROR instead of reaching the
        // caller.
        try {
            status = startLogout();
        } catch (Exception e) {
            JsonLogger.e("OM.DSHelper", "exception in logout:", e.getMessage());
            status = OMDSHotspot.DS_CONNECT_ERROR;
        }

        return status;
    }
    
    /**
     * Uses the same gates and dsThread guard as startLoginAttempt, then returns 20 once the
     * disconnect task has started.
     */
    private int startLogout()
    {
        if (!isInitialized()) {
            JsonLogger.e("OM.DSHelper", "_dsHotspot not initialized, login aborted");
            sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0);
            return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
        }
    	if  (!DsPreferences.getInstance(context).isDsRegistered() &&
    			 !DsPreferences.getInstance(context).isDsFirstConnection()	) {
    		JsonLogger.e("OM.DSHelper","DSService registration pending, logout aborted");
    		sendLoginStatus(OMDSHotspot.DS_CONNECT_REG_PENDING,0);
        	return OMDSHotspot.DS_CONNECT_REG_PENDING;
    	}
    	
        if (dsThread != null && dsThread.isAlive())
        {
            JsonLogger.e("OM.DSHelper", "DSService thread in use, logout aborted");
            return OMDSHotspot.DS_CONNECT_ERROR;
        }
        dsThread = new NamedThread(new DSDisconnectTask(this));
        dsThread.start();
        return 20;    	
    }
    
    /**
     * Called by AuthTimer and directly by sendLoginStatusWithTc. It posts to the main-looper
     * handler instead of reporting here, so the timeout is handled in order with login results and
     * is dropped while hotspotBusy is set.
     */
    @Override
    public void onAuthTimeout() 
    {
        JsonLogger.i("OM.DSHelper", "DS AuthenticationTimeout triggered");
        Message msg = new Message();
        msg.what= 3; //AUTHTIMEOUT
        msg.arg1 = 18101;
        handler.sendMessage(msg);
    }
    
    protected void startAuthenticationTimer() {
        // No timer starts unless DS is registered; any existing timer is stopped first so only one
        // runs, and 40 is passed to AuthTimer as given.
        if (!DsPreferences.getInstance(context).isDsRegistered()){
            JsonLogger.i("OM.DSHelper", "not starting auth timeout as DS is not yet registered");
            return;
        }
        if(authTimer != null)
        {
            authTimer.stop();
            authTimer = null;
        }
        authTimer = new AuthTimer(this, 40);
        authTimer.start();
    }

     protected void stopAuthenticationTimer() {
         // Skipped when DS is not registered, as in startAuthenticationTimer, and also when no
         // timer exists.
         if (!DsPreferences.getInstance(context).isDsRegistered()){
             JsonLogger.i("OM.DSHelper", "auth timeout timer stop not required as DS is not yet registered");
             return;
         }
         
         if(authTimer == null)
         {
             return;
         }
        authTimer.stop();
        authTimer = null;
        JsonLogger.i("OM.DSHelper", "stopped authetication timeout timer");
     } 
     
     private void testConnectivity() {
         // Each call makes a new tester; the result comes back later in ConnectivityCallback,
         // which reads lastResult at that time.
         ConnectionTester connectionTester = new ConnectionTester();
         connectionTester.registerCallback(new ConnectivityCallback());
         connectionTester.testConnection(context, connectivityTestId);     
     }
     
     /**
      * Sends the final status for a failed or timed-out login, always with sequence 0.
      */
     private class ConnectivityCallback implements ConnectionTester.ConnectionCallback{

		@Override
        public void onTestAmIOnCallback(ConnectionTester.ConnectionResult result, int connectivityTestId) {
            // report success when the network is reachable despite the failed login
            int nextResult = lastResult;
            if (result == ConnectionTester.ConnectionResult.CONNECTED) {
                JsonLogger.i("OM.DSHelper", 
                        "login fail connectivity check amIon result: CONNECTED");
                nextResult = OMDSHotspot.DS_CONNECT_OK;
            } else {
                JsonLogger.i("OM.DSHelper", 
                        "login fail connectivity check amIon result: Not connected");
            }            
            sendLoginStatus(nextResult, 0);
        }
     }
     
}
