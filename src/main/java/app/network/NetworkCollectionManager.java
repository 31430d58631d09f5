package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.core.events.EventBus;
import app.core.link.LinkStateType;
import app.core.link.SupplicantStateType;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.device.Logger2;
import app.device.StringUtils;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.themis.ApRequest;
import app.themis.ApResponse;
import app.themis.ThemisExchangeManager;
import app.themis.ThemisPendingResults;
import app.wifi.manager.WifiNetwork;
import app.wifi.mds.MdsConnectionHelper;
import app.wifi.mds.MdsNetworkInfo;

import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanEndRequestEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiNetworkChangedEvent;
import com.sollevel.events.wifi.OMWiFiScanResultEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.events.wifi.OMWiFiSupplicantStateEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the collection of the Wi-Fi networks around the device. It receives the system's Wi-Fi
 * broadcasts, announces them as OM events, and turns each scan into networks matched against the
 * network directory and ranked: identified networks first, then by score. Every new scan is
 * announced as an OMAvailableNetworksEvent, and its access points are looked up with Themis, whose
 * answer ranks them again (an AssessmentUpdate).
 */
public class NetworkCollectionManager
{
	private static final String TAG = "OM.NetworkCollectionManager";

	private static NetworkCollectionManager instance;

	private final Context context;
	private final WifiManager wifiManager;
	private final Handler handler;
	private final NetworkCollection collection = new NetworkCollection();
	private final OmNetworkCollection omNetworks = new OmNetworkCollection();
	private final NetworkSorter sorter = new NetworkSorter();
	private final ThemisExchangeManager themis;
	private long scanInterval = 0;
	private boolean suspended = false;

	private final Runnable periodicScan = new Runnable()
	{
		@Override
		public void run()
		{
			startScan();
			if (scanInterval > 0)
				handler.postDelayed(this, scanInterval);
		}
	};

	/**
	 * Translates the system's Wi-Fi and screen on/off broadcasts.
	 */
	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String action = intent.getAction();
			if (action == null)
				return;
			EventBus bus = EventBus.getInstance();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
			{
				onScanResults();
			}
			else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				bus.broadcast(new OMWiFiStateChangeEvent(
						intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN),
						intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)));
			}
			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				LinkStateType state = LinkStateType.fromDetailedState((info != null) ? info.getDetailedState() : null);
				bus.broadcast(new OMWiFiNetworkChangedEvent(state, intent.getStringExtra(WifiManager.EXTRA_BSSID), info));
			}
			else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
			{
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				bus.broadcast(new OMWiFiSupplicantStateEvent(SupplicantStateType.fromSupplicantState(state),
						intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)));
			}
			else if (WifiManager.RSSI_CHANGED_ACTION.equals(action))
			{
				bus.broadcast(new OMWiFiRssiEvent(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -127)));
			}
			else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action))
			{
				bus.broadcast(new OMScreenEvent(Intent.ACTION_SCREEN_ON.equals(action)));
			}
		}
	};

	private NetworkCollectionManager(Context context)
	{
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.handler = new Handler(Looper.getMainLooper());
		this.themis = new ThemisExchangeManager(context);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(wifiReceiver, filter);

		// the mobile data connection is known from the start, not only after the first scan
		collection.setMdsNetworkInfo(MdsConnectionHelper.getMdsNetworkInfo(context));
		EventBus.getInstance().subscribe(OMActiveWiFiScanRequestEvent.class, new ScanRequestSubscriber());
		EventBus.getInstance().subscribe(OMActiveWiFiScanEndRequestEvent.class, new ScanEndRequestSubscriber());
		EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new ConnectionProgressSubscriber());
	}

	public static synchronized NetworkCollectionManager getInstance(Context context)
	{
		if (instance == null)
		{
			Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
			instance = new NetworkCollectionManager(appContext);
		}
		return instance;
	}

	/**
	 * A scan now; a positive interval keeps scanning at that interval until a request with 0.
	 */
	private class ScanRequestSubscriber extends EventSubscriber<OMActiveWiFiScanRequestEvent>
	{
		@Override
		public void onEvent(OMActiveWiFiScanRequestEvent event)
		{
			handler.removeCallbacks(periodicScan);
			scanInterval = event.getScanInterval();
			handler.post(periodicScan);
		}
	}

	/**
	 * Ends the periodic scanning of a scan request (the networks screen sends it when it pauses).
	 */
	private class ScanEndRequestSubscriber extends EventSubscriber<OMActiveWiFiScanEndRequestEvent>
	{
		@Override
		public void onEvent(OMActiveWiFiScanEndRequestEvent event)
		{
			stopScan();
		}
	}

	/**
	 * Follows the connection: the network in progress becomes the active network of the
	 * collection, and leaves it when it is disconnected.
	 */
	private class ConnectionProgressSubscriber extends EventSubscriber<OMConnectionProgressEvent>
	{
		@Override
		public void onEvent(OMConnectionProgressEvent event)
		{
			if (!(event.getNetwork() instanceof WifiNetwork))
				return;
			WifiNetwork network = (WifiNetwork) event.getNetwork();
			if (event.getStatus() == ConnectionStatus.DISCONNECTED)
			{
				collection.clearActiveNetworkInfo();
			}
			else
			{
				collection.setActiveNetwork(event.getConnectionMode(), network, event.getStatus(),
						event.getStatusCode(), event.getExtras());
			}
			collection.setMdsNetworkInfo(MdsConnectionHelper.getMdsNetworkInfo(context));
		}
	}

	private void startScan()
	{
		if (suspended || wifiManager == null)
			return;
		boolean started = wifiManager.startScan();
		Logger2.i(TAG, "startScan returned ", started);
	}

	/**
	 * Stops the periodic scanning that a scan request started.
	 */
	public void stopScan()
	{
		scanInterval = 0;
		handler.removeCallbacks(periodicScan);
	}

	/**
	 * Turns the latest scan results into the collection: one network per SSID, on the strongest
	 * of its access points, with the directory record, the user's excluded and preferred marks
	 * and the CMPolicy of each.
	 */
	void onScanResults()
	{
		List<ScanResult> results;
		try
		{
			results = wifiManager.getScanResults();
		}
		catch (SecurityException e)
		{
			Logger2.e(TAG, "getScanResults: ", e.getMessage());
			results = null;
		}
		if (results == null)
			results = new ArrayList<ScanResult>();

		List<String> excluded = ActivationState.getInstance(context).retrieveExclusiveNetworksEx();
		List<String> preferred = ActivationState.getInstance(context).getPreferredNetworks();
		LinkedHashMap<String, WifiNetwork> bySsid = new LinkedHashMap<String, WifiNetwork>();
		ArrayList<OmNetwork> omList = new ArrayList<OmNetwork>();
		for (ScanResult result : results)
		{
			String ssid = WifiNetwork.stripSsidQuotes(result.SSID);
			if (StringUtils.isNullOrEmpty(ssid))
				continue;
			WifiNetwork network = new WifiNetwork(result);
			WifiNetwork known = bySsid.get(ssid);
			if (known == null)
			{
				bySsid.put(ssid, network);
				omList.add(new OmNetwork(network));
			}
			else
			{
				for (OmNetwork om : omList)
				{
					if (om.ssid.equals(ssid))
						om.addWifiNetwork(network);
				}
				if (network.getSignalLevel() > known.getSignalLevel())
				{
					network.addAccessPoints(known.getAccessPointList());
					bySsid.put(ssid, network);
				}
				else
				{
					known.addAccessPoints(network.getAccessPointList());
				}
			}
		}

		ArrayList<WifiNetwork> networks = new ArrayList<WifiNetwork>(bySsid.values());
		DirectoryManager directory = DirectoryManager.getInstance(context);
		for (WifiNetwork network : networks)
		{
			network.loadDirectoryRecord(context, false);
			network.setCmPolicy(directory.getCMPolicy(network.ssid));
			network.setExclusive(excluded != null && excluded.contains(network.ssid));
			network.setPreferred(preferred != null && preferred.contains(network.ssid));
			network.score = score(network);
		}
		sorter.sort(networks);

		synchronized (this)
		{
			collection.clear();
			collection.addNetworks(networks);
			omNetworks.clear();
			omNetworks.addOmNetworks(omList);
			collection.setMdsNetworkInfo(MdsConnectionHelper.getMdsNetworkInfo(context));
		}
		Logger2.i(TAG, "scan: ", collection.toString());
		EventBus.getInstance().broadcast(new OMWiFiScanResultEvent(results));
		EventBus.getInstance().broadcast(new OMAvailableNetworksEvent(collection.clone(),
				OMAvailableNetworksEvent.NetworkUpdateType.ScanCompleted));
		findThemisStatus(omList);
	}

	/**
	 * Asks Themis about the access points of the scan: each SSID with the BSSIDs seen for it and
	 * whether it is open. The query covers the whole scan, not one network.
	 */
	private void findThemisStatus(List<OmNetwork> scanned)
	{
		ArrayList<ApRequest> requests = new ArrayList<ApRequest>();
		for (OmNetwork om : scanned)
			requests.add(new ApRequest(om.ssid, getAssociatedBSSIDs(om.ssid), !om.getWifiNetworks().get(0).hasSecurity()));
		if (requests.isEmpty())
			return;
		ThemisPendingResults results = new ThemisPendingResults();
		results.appendToPendingList(requests, null);
		themis.findStatus(null, results, new ThemisExchangeManager.ExchangeCallbacks()
		{
			@Override
			public void onResponseProcessed(WifiNetwork network, ThemisPendingResults answered)
			{
				onThemisStatus(answered);
			}
		});
	}

	/**
	 * The SSIDs Themis answered for have a response available (status 2) and are ranked with it;
	 * the others stay unknown.
	 */
	private void onThemisStatus(ThemisPendingResults results)
	{
		if (!results.hasSuccessfulResponses())
			return;
		for (ApResponse response : results.getSucceededAPResponseList())
		{
			omNetworks.setThemisRankingStatus(response.ssid, 2);
			List<WifiNetwork> aps = omNetworks.getWifiNetworks(response.ssid);
			for (int i = 0; aps != null && i < aps.size(); i++)
				aps.get(i).setThemisResponse(response);
		}
		synchronized (this)
		{
			ArrayList<WifiNetwork> networks = collection.getAllNetworks();
			sorter.sort(networks);
			collection.clear();
			collection.addNetworks(networks);
		}
		EventBus.getInstance().broadcast(new OMAvailableNetworksEvent(collection.clone(),
				OMAvailableNetworksEvent.NetworkUpdateType.AssessmentUpdate));
	}

	/**
	 * The signal in percent (-100 dBm and below 0, -50 dBm and above 100), raised for networks the
	 * user prefers (+100) and those the CMPolicy sorts to the top (+200).
	 */
	private int score(WifiNetwork network)
	{
		int score = Math.max(0, Math.min(100, 2 * (network.getSignalLevel() + 100)));
		if (network.isPreferred())
			score += 100;
		if ((network.getCmPolicy() & 1) != 0)
			score += 200;
		return score;
	}

	public NetworkCollection getNetworkCollection()
	{
		return collection;
	}

	public ActiveNetworkInfo getActiveNetworkInfo()
	{
		return collection.getActiveNetworkInfo();
	}

	/**
	 * The network connected or being connected, null when there is none.
	 */
	public WifiNetwork getActiveNetwork()
	{
		ActiveNetworkInfo info = collection.getActiveNetworkInfo();
		return (info != null) ? info.getNetwork() : null;
	}

	public MdsNetworkInfo getMdsNetwork()
	{
		return collection.getMdsNetwork();
	}

	/**
	 * The network of the latest scan with this SSID and security; one that the scan did not see
	 * is made from the directory, so the result is never null.
	 */
	public WifiNetwork getNetwork(String ssid, String security)
	{
		WifiNetwork network = collection.getNetwork(ssid, security);
		if (network == null)
		{
			WifiNetwork active = getActiveNetwork();
			if (active != null && active.ssid.equals(ssid) && active.getSecurity().equals(security))
				return active;
			network = new WifiNetwork(ssid, false, security, null);
			network.loadDirectoryRecord(context, false);
			network.setCmPolicy(DirectoryManager.getInstance(context).getCMPolicy(ssid));
		}
		return network;
	}

	/**
	 * The BSSIDs the latest scan saw for an SSID.
	 */
	public List<String> getAssociatedBSSIDs(String ssid)
	{
		return omNetworks.getAssociatedBSSIDs(ssid);
	}

	/**
	 * Forgets the networks of earlier scans.
	 */
	public synchronized void deleteAllCachedData()
	{
		collection.clear();
		omNetworks.clear();
	}

	public void onSuspendState()
	{
		suspended = true;
		stopScan();
	}

	public void onResumeState()
	{
		suspended = false;
	}
}
