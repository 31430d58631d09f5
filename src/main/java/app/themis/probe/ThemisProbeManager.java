/*
 * Chooses which Wi-Fi networks to probe and when, running on its own event loop. Three bus
 * listeners turn find-AP, idle and probe events into private events posted to this loop, so
 * handling happens there. Find-AP responses with a candidate network, and no SSID/BSSID pair
 * already recorded, go into a queue keyed by SSID. Entering idle schedules a delayed
 * SendProbeEvent that starts up to two probes, recovery probes first. STARTED probe events use up
 * retries, and ASSOCIATED or exhausted targets are written to ProbeStore and to the cache so they
 * are not queued again.
 */
package app.themis.probe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Message;

import app.device.EventLoop;
import app.device.Logger2;
import app.device.StringUtils;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.network.NetworkCollectionManager;
import app.policy.ActivationState;
import app.themis.ApResponse;
import app.themis.ThemisNetworkResponse;
import app.themis.ThemisUtils;
import app.themis.db.ProbeStore;
import app.wifi.manager.WifiNetwork;
import app.core.model.AccessType;
import connection.ConnectionManager;

import com.sollevel.conn.events.StartThemisProbeEvent;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

@SuppressLint("StaticFieldLeak")
public class ThemisProbeManager extends EventLoop
{
	private static final String TAG = "SMC.ThemisProbeManager";
	private Context context;
	/**
	 * One target per SSID; a later response for the same SSID is merged into the existing entry or
	 * replaces it.
	 */
	ConcurrentHashMap<String, ProbeTarget> probeQueue;
	private EligibleListener eligibleListener;
	private FindApListener findApListener;
	private ProbeEventListener probeListener;
	/**
	 * Holds IDs from probeStore.createId(ssid, bssid); an AP with any one cached pair counts as
	 * already probed.
	 */
	ConcurrentSkipListSet<String> networkCache;
	private ProbeStore probeStore;
	/**
	 * False until the first load, which forces loadCache to read the store once per instance.
	 */
	private boolean cacheLoaded = false;

	// constructor
	public ThemisProbeManager(Context context, ProbeStore probeStore)
	{
		super("SMC.ThemisProbeManager");
		this.context = context;
		probeQueue = new ConcurrentHashMap<>();
		this.probeStore = probeStore;
		networkCache = new ConcurrentSkipListSet<>();
		this.findApListener = new FindApListener();
		this.eligibleListener = new EligibleListener();
		this.probeListener = new ProbeEventListener();

		// The listeners only repost events to this loop; subscribing before start() still works
		// because postEvent queues them.
		EventBus eventBus = EventBus.getInstance();
		eventBus.subscribe(OMThemisFindAPResponseEvent.class, this.findApListener);
		eventBus.subscribe(OMProbeEligibleEvent.class, this.eligibleListener);
		eventBus.subscribe(OMThemisProbeEvent.class, this.probeListener);

		super.setEventLoggingEnabled(false);
		super.start();
	}

	// sorts by predicted success, highest first
	private List<ApResponse> sortByPriority(List<ApResponse> apList)
	{
		Comparator<ApResponse> myComparator = new ProbePriorityComparator(this);
		Collections.sort(apList, myComparator);
		return apList;
	}

	private class ProbeEventListener extends EventSubscriber<OMThemisProbeEvent>
	{
		@Override
		public void onEvent(OMThemisProbeEvent event)
		{
			// Only ASSOCIATED and STARTED are forwarded; other completion types are ignored.
			if (event.getCompletionType() == OMThemisProbeEvent.ProbeCompletionType.ASSOCIATED ||
					event.getCompletionType() == OMThemisProbeEvent.ProbeCompletionType.STARTED)
			{
				ProbeEvent dnsEvent = new ProbeEvent(event.getProbingNetwork(), event.getThemisAPResponse(), event.getCompletionType());
				ThemisProbeManager.super.postEvent(dnsEvent);
			}
		}
	}

	private class EligibleListener extends EventSubscriber<OMProbeEligibleEvent>
	{

		@Override
		public void onEvent(OMProbeEligibleEvent event)
		{
			IdleEvent dnsEvent = new IdleEvent(event.isEntered());
			ThemisProbeManager.super.postEvent(dnsEvent);

		}
	}

	//class that module level events are subscribed to.
	private class FindApListener extends EventSubscriber<OMThemisFindAPResponseEvent>
	{
		@Override
		public void onEvent(OMThemisFindAPResponseEvent event)
		{
			if (event != null)
			{
				FindApResponseEvent dnsEvent = new FindApResponseEvent(event.getScanListResponse());
				ThemisProbeManager.super.postEvent(dnsEvent);
			}
		}
	}

	private void handleIdleChange(IdleEvent idleEvent)
	{
		if (idleEvent.entered)
			scheduleProbe();
		else
			cancelScheduledProbe();
	}

	private void handleFindApResponse(FindApResponseEvent findApResponseEvent)
	{
		List<ApResponse> findApResponseList = findApResponseEvent.responses;
		if(findApResponseList != null && findApResponseList.size() > 0)
		{
			// Refreshes the cache before isAlreadyProbed checks each response.
			loadCache();
			for(ApResponse apResponse: findApResponseList)
			{
				if (apResponse != null && apResponse.canUse() && apResponse.networkResponses.size() > 0)
				{
					if (!isAlreadyProbed(apResponse))
					{
						boolean addToQueue = false;
						// An AP is queued only if some network has predictedBlob 1, which also
						// means selectPreferredAp returns non-null for every queued entry.
						for (int j = 0, size = apResponse.networkResponses.size(); j < size; j++)
						{
							if (apResponse.networkResponses.get(j).predictedBlob == 1)
							{
								addToQueue = true;
								break;
							}
						}

						if (addToQueue)
						{
							if (probeQueue.containsKey(apResponse.ssid))
							{
								ProbeTarget probeTarget = probeQueue.get(apResponse.ssid);
								// On overlap the BSSID set grows, but the stored response and its
								// retry count stay the same.
								if (BssidUtils.hasOverlap(probeTarget.bssids, apResponse.bssids))
								{
									probeTarget.bssids.addAll(apResponse.bssids);
								}
								else
								{
									// BSSIDs changed: replace the entry and reset its retries
									probeTarget.probeEntry = apResponse;
									probeTarget.bssids = new HashSet<>(apResponse.bssids);
									probeTarget.retries = 3;
								}
							}
							else
							{
								probeQueue.put(apResponse.ssid, new ProbeTarget(apResponse));
							}
						}
					}
				}
				// Runs once per response; repeated calls are harmless because scheduleProbe posts
				// nothing while a delayed event is pending.
				if (isConnectionIdle() && !probeQueue.isEmpty())
					scheduleProbe();
			}
		}
	}

	private void handleSendProbe(SendProbeEvent sendProbeEvent)
	{
		try
		{
			startNextProbe();
		}
		catch (Exception e)
		{
			// Exceptions are logged here instead of reaching the event loop.
			Logger2.e(TAG, e.getMessage());
		}
	}

	private void handleProbeEvent(ProbeEvent event)
	{
		if (event.completionType == OMThemisProbeEvent.ProbeCompletionType.STARTED)
		{
			ProbeTarget probeEntry = probeQueue.get(event.apResponse.ssid);
			if (null != probeEntry)
			{
				// A new target gets 3 retries: STARTED events take it to 2, 1 and 0, and the next
				// startNextProbe removes and records it through removeExhaustedProbes.
				if (probeEntry.retries > 0)
				{
					// use the probe retry count for probe table record cleanup.
					Logger2.i(TAG, String.format("Decrementing retries for %s", event.apResponse.ssid));
					probeEntry.retries--;
				}
				else
				{
					// Reached only when a STARTED event arrives for an entry already at 0; it is
					// removed without being recorded.
					probeQueue.remove(event.apResponse.ssid);
				}
			}
		}
		else if (event.completionType == OMThemisProbeEvent.ProbeCompletionType.ASSOCIATED)
		{
			Logger2.i(TAG, String.format("Removing %s from probeQueue because association is complete", event.apResponse.ssid));
			// A completed association is recorded so the same SSID/BSSID pairs are skipped later.
			probeQueue.remove(event.apResponse.ssid);
			recordProbeResponse(event.apResponse);
		}
	}

	private void addNetworksToCache(ApResponse apResponse)
	{
		synchronized (networkCache)
		{
			for (String bssid : apResponse.bssids)
			{
				networkCache.add(probeStore.createId(apResponse.ssid, bssid));
			}
		}
	}

	private void removeExhaustedProbes(ConcurrentHashMap<String, ProbeTarget> probeQueue)
	{
		for (Iterator<ProbeTarget> probes = probeQueue.values().iterator(); probes.hasNext(); )
		{
			ProbeTarget probeEntry = probes.next();
			if (probeEntry != null)
			{
				if (probeEntry.retries <= 0)
				{
					// Removing through the values iterator also removes the entry from the map;
					// recording it stops it from being queued again.
					probes.remove();
					recordProbeResponse(probeEntry.probeEntry);
					Logger2.i(TAG, "Removing ", probeEntry.probeEntry.ssid, " from the probe queue because it has reached max retries");
				}
			}
		}
	}

	/**
	 * Among networks with predictedBlob 1, returns the one with the highest predictedSuccess,
	 * keeping the earlier one on ties; returns null if none qualifies. For [blob 0/0.9, blob
	 * 1/0.4, blob 1/0.7] the result is the 0.7 entry. The list must not be empty, because next()
	 * is called before any check.
	 */
	ThemisNetworkResponse selectPreferredAp(ApResponse ap)
	{
		List<ThemisNetworkResponse> networkResponses = ap.networkResponses;
		ThemisNetworkResponse pingedNetwork = null;
		Iterator<ThemisNetworkResponse> responses = networkResponses.iterator();
		ThemisNetworkResponse networki = responses.next();
		if (networki.predictedBlob == 1)
			pingedNetwork = networki;

		while (responses.hasNext())
		{
			networki = responses.next();
			if (networki.predictedBlob == 1 && (pingedNetwork == null || networki.predictedSuccess > pingedNetwork.predictedSuccess))
				pingedNetwork = networki;
		}
		return pingedNetwork;
	}

	/**
	 * Orders the queued APs for probing: recovery probes first, then the rest,
	 * each group sorted by predicted success.
	 *
	 * @param probeQueue probe queue to be sorted.
	 *
	 * @return The ordered list of the APs.
	 *
	 */
	private LinkedHashSet<ApResponse> orderProbeTargets(ConcurrentHashMap<String, ProbeTarget> probeQueue)
	{
		// Insertion order is kept, so every recovery probe comes before every auth probe.
		LinkedHashSet<ApResponse> orderedProbeList = new LinkedHashSet<ApResponse>();

		List<ApResponse> recoveryProbes = new ArrayList<ApResponse>();
		List<ApResponse> authProbes = new ArrayList<ApResponse>();

		for (ProbeTarget probeTarget : probeQueue.values())
		{
			if (probeTarget.probeEntry != null)
			{
				if (probeTarget.probeEntry.getRecoveryProbe() != null)
				{
					recoveryProbes.add(probeTarget.probeEntry);
				}
				else
				{
					authProbes.add(probeTarget.probeEntry);
				}
			}
		}

		sortByPriority(recoveryProbes);
		orderedProbeList.addAll(recoveryProbes);

		sortByPriority(authProbes);
		orderedProbeList.addAll(authProbes);

		return orderedProbeList;
	}

	private boolean isConnectionIdle()
	{
		ConnectionManager cm = ConnectionManager.getInstance(context);
		// On API 21 and above an MDS connection also counts as idle.
		return cm.isIdle() || (ThemisUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP && cm.isMdsConnected());
	}

	private boolean isAlreadyProbed(ApResponse ap)
	{
		synchronized (networkCache)
		{
			for (String bssid : ap.bssids)
			{
				if (networkCache.contains(probeStore.createId(ap.ssid, bssid)))
				{
					return true;
				}
			}
		}
		return false;
	}

	private synchronized void startNextProbe()
	{
		if (!isConnectionIdle())
		{
			Logger2.i(TAG, "probe queue is empty");
			return;
		}
		if (this.probeQueue.isEmpty())
		{
			return;
		}

		// Exhausted targets are dropped and recorded before ordering, so they are never started
		// again.
		removeExhaustedProbes(probeQueue);

		LinkedHashSet<ApResponse> orderedprobeBssidList = orderProbeTargets(this.probeQueue);

		// at most two networks are probed at a time
		LinkedHashSet<ProbeStartRequest> probeStartRequests = new LinkedHashSet<>();
		for (ApResponse probeAp : orderedprobeBssidList)
		{
			// before sending the next probe, do some sanity checks
			String ssid = probeAp.ssid;
			// Null when the AP has no auth entry; otherwise the auth method is upper-cased before
			// lookup.
			AccessType accessType = probeAp.getProbeAuthEntry() == null ? null
					: AccessProcedureUtil.getAccessType(probeAp.getProbeAuthEntry().authMethod.toUpperCase());
			// Visibility is checked against the scan collection's "Open" entry for the SSID; a
			// network with no BSSID counts as not visible.
			WifiNetwork network = NetworkCollectionManager.getInstance(context).getNetwork(ssid, "Open");
			if (null == network || StringUtils.isNullOrEmpty(network.getBSSID()))
			{
				Logger2.i(TAG, String.format("Removing %s from probeQueue because network is not visible", ssid));
				// remove the AP from probe queue if it isn't visible
				this.probeQueue.remove(probeAp.ssid);
			}
			else
			{
				// network is visible. But before probing, its associated BSSIDs should overlap the queued ones
				if (BssidUtils.hasOverlap(NetworkCollectionManager.getInstance(context).getAssociatedBSSIDs(ssid), probeAp.bssids))
				{
					probeStartRequests.add(
						new ProbeStartRequest(network, accessType, probeAp));
					Logger2.i(TAG, String.format("Adding network %s to be probed with %s authMethod", network.getSSID(), accessType));
				}
				else
				{
					Logger2.i(TAG, String.format("Removing %s from probeQueue because no overlapping BSSIDs are present", ssid));
					this.probeQueue.remove(probeAp.ssid);
				}
			}

			// Stops after two valid requests; targets later in the order are not checked in this
			// round.
			if (probeStartRequests.size() >= 2)
				break;
		}

		if (probeStartRequests.size() > 0)
		{
			StartThemisProbeEvent probeEvent = new StartThemisProbeEvent(probeStartRequests);
			ConnectionManager.getInstance(context).postEvent(probeEvent);
		}
		else
			scheduleProbe();
	}

	private synchronized void recordProbeResponse(ApResponse bssidSet)
	{
		// Persisting and caching happen under one lock, so isAlreadyProbed never sees the store
		// and the cache disagree; the nested lock in addNetworksToCache is re-entrant.
		synchronized (networkCache)
		{
			probeStore.addProbeResponse(bssidSet);
			addNetworksToCache(bssidSet);
		}
	}

	// posts a delayed SendProbeEvent unless one is already pending
	private synchronized void scheduleProbe()
	{
		try
		{
			// At most one SendProbeEvent is pending, and the delay depends on whether a recovery
			// probe is queued.
			if (!hasDelayedEvent())
			{
				boolean recoveryProbeScheduled = false;
				boolean basicProbeScheduled = false;

				Collection<ProbeTarget> probeTargets = this.probeQueue.values();
				for (ProbeTarget probeTarget : probeTargets)
				{
					if (probeTarget.probeEntry != null && probeTarget.probeEntry.getRecoveryProbe() != null)
					{
						recoveryProbeScheduled = true;
						break;
					}
				}

				for (ProbeTarget probeTarget : probeTargets)
				{
					if (probeTarget.probeEntry != null && probeTarget.probeEntry.getProbeAuthEntry() != null)
					{
						basicProbeScheduled = true;
						break;
					}
				}

				if (recoveryProbeScheduled || basicProbeScheduled)
				{
					Message probeNextMsg = new Message();
					probeNextMsg.what = 100;
					long delay = ProbeScheduler.getProbeDelay(recoveryProbeScheduled);
					Logger2.i(TAG, String.format("Adding probe message to queue with delay = %s, recoveryProbe = %s", delay, recoveryProbeScheduled));
					super.postDelayedEvent(new SendProbeEvent(), delay);
				}
			}
		}
		catch (Exception e)
		{
			Logger2.e(TAG, e.getMessage());
		}
	}

	private String describeCache()
	{
		synchronized (networkCache)
		{
			StringBuilder cacheInfo = new StringBuilder();
			if (networkCache != null)
			{
				for (String item : networkCache)
				{
					cacheInfo.append(item + " ");
				}
			}

			return cacheInfo.toString();
		}
	}

	private boolean isCacheStale()
	{
		long currentTime = System.currentTimeMillis();
		long cacheTs = ActivationState.getInstance(context).getThemisProbeCacheTs();
		// Stale when not yet loaded by this instance or when the stored timestamp is more than
		// 86400000 ms in the past.
		return !cacheLoaded || currentTime > cacheTs + 86400000L;
	}

	private void loadCache()
	{
		if (isCacheStale())
		{
			// Expired rows are deleted before reading, so only current entries replace the cache.
			probeStore.deleteExpiredProbeRows();
			List<String> condensedEntries = probeStore.getCachedSsids();
			synchronized (networkCache)
			{
				networkCache.clear();
				if (condensedEntries.size() > 0)
				{
					for (String entry : condensedEntries)
						networkCache.add(entry);
				}

				Logger2.i(TAG, String.format("Loaded networks from cache.. NetworkCache = %s", describeCache()));
			}
			ActivationState.getInstance(context).setThemisProbeCacheTs(System.currentTimeMillis());
			cacheLoaded = true;
		}
	}

	private synchronized void cancelScheduledProbe()
	{
		try
		{
			if (hasDelayedEvent())
			{
				Logger2.i(TAG, "Removing pending messages from handler..");
				removeDelayedEvent();
				// Scheduler state is reset only when a pending probe was actually removed.
				ProbeScheduler.resetState();
			}
		}
		catch (Exception e)
		{
			Logger2.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onEvent(Event event)
	{
		if (event instanceof SendProbeEvent)
		{
			handleSendProbe((SendProbeEvent) event);
		}
		else if (event instanceof FindApResponseEvent)
		{
			handleFindApResponse((FindApResponseEvent) event);
		}
		else if (event instanceof IdleEvent)
		{
			handleIdleChange((IdleEvent) event);
		}
		else if (event instanceof ProbeEvent)
		{
			handleProbeEvent((ProbeEvent) event);
		}
	}

	public void uninitialize()
	{
		// Unsubscribes first so no new events are posted, then drops any pending SendProbeEvent
		// before stopping the loop.
		EventBus.getInstance().unsubscribe(this.findApListener);
		EventBus.getInstance().unsubscribe(this.eligibleListener);
		EventBus.getInstance().unsubscribe(this.probeListener);

		if (hasDelayedEvent())
			removeDelayedEvent();

		super.shutdown();
	}

	private class SendProbeEvent extends Event
	{
		public SendProbeEvent()
		{
			super("SendProveEvent");
		}
	}

	private class FindApResponseEvent extends Event
	{
		private final List<ApResponse> responses;
		private FindApResponseEvent(List<ApResponse> responses)
		{
			super("FindApResponseEvent");
			this.responses = responses;
		}
	}

	private class IdleEvent extends Event
	{
		private final boolean entered;
		private IdleEvent(boolean entered)
		{
			super("ConnectionManagerIdleEvent");
			this.entered = entered;
		}
	}

	private class ProbeEvent extends Event
	{
		private final ApResponse apResponse;
		private final WifiNetwork probingNetwork;
		private final OMThemisProbeEvent.ProbeCompletionType completionType;
		private ProbeEvent(WifiNetwork probingNetwork, ApResponse apResponse, OMThemisProbeEvent.ProbeCompletionType completionType)
		{
			super("ThemisProbeEvent");
			this.probingNetwork = probingNetwork;
			this.apResponse = apResponse;
			this.completionType = completionType;
		}
	}

	private class ProbeTarget
	{
		/**
		 * May hold more BSSIDs than probeEntry.bssids after merges; startNextProbe checks overlap
		 * against probeEntry's own BSSIDs.
		 */
		private HashSet<String> bssids;
		private int retries = 3;
		private ApResponse probeEntry;

		private ProbeTarget(ApResponse apResponse)
		{
			this.probeEntry = apResponse;
			bssids = new HashSet<>(apResponse.bssids);
		}
	}
}
