/*
 * Loads event-action configuration into up to three stores (global, partner and customer), removes
 * lower-priority actions that a same-named higher-priority action overrides, and queues the
 * matching actions whenever a launch trigger fires. One instance is built lazily under the class
 * lock; its constructor attaches the bus listeners, which later reach dispatch through
 * getInstance. collectActions and reinit both synchronize on the instance, so actions are never
 * collected in the middle of a reload. All collected actions go to a single ActionQueue, which
 * runs them on executor threads.
 */
package com.fendaTro.OpenMobile.event;

import app.device.Logger2;
import app.launch.LaunchTrigger;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigLocation;
import app.policy.DirectoryManager.ConfigSubtype;
import app.policy.DirectoryManager.ConfigType;
import app.wifi.manager.WifiNetwork;

import com.fendaTro.OpenMobile.App;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventActionsManager
{
	private static final DiagnosticTag globalConfigFile = new DiagnosticTag("GlobalEventActions", "XML");
	private static final DiagnosticTag partnerConfigFile = new DiagnosticTag("PartnerEventActions", "XML");
	private static final DiagnosticTag customConfigFile = new DiagnosticTag("EventActions", "XML");
	
	/**
	 * Single queue shared by every dispatch, so actions from different triggers run in the order
	 * they were enqueued.
	 */
	private ActionQueue actionQueue = null;
	/**
	 * Holds only stores whose file loaded, in map insertion order: global first, then partner,
	 * then customer. collectActions dispatches in this order.
	 */
	List<EventActionStore> groups = null;
	/**
	 * Holds the network from the last connection failure or preconnect weakly; getCallback returns
	 * null once that network has been collected.
	 */
	private WeakReference<WifiNetwork> callbackRef;

	EventListenerRegistry listeners = new EventListenerRegistry();
	
	private static EventActionsManager instance;
	

	private EventActionsManager()
	{
		actionQueue = new ActionQueue();
		groups = new ArrayList<EventActionStore>();

		listeners.registerAll();
	}

	/**
	 * Returns the first loaded store with the given owner, or null when no file for that owner
	 * loaded.
	 */
	private EventActionStore findGroup(ConfigOwner type)
	{
		for (EventActionStore group : groups)
		{
			if (group.getType() == type)
				return group;
		}
		
		return null;
	}

	/**
	 * Checks four bundle, profile and custom directories for the global file, matching its
	 * extension in any case. Every file found maps to the same single store, so all of them load
	 * into that one store.
	 */
	private void addConfigFiles(DirectoryManager locator, LinkedHashMap<File, EventActionStore> files)
	{
		EventActionStore globalActions = new EventActionStore(ConfigOwner.iPass, globalConfigFile.getFullFilename());
		
		List<String> globalPaths = new LinkedList<String>();
		globalPaths.add(locator.makeConfigPath(ConfigType.Bundle,ConfigSubtype.OmClientConfig,""));
		globalPaths.add(locator.makeConfigPath(ConfigType.Bundle,ConfigSubtype.OmConfig,""));
		globalPaths.add(locator.makeConfigPath(ConfigType.Profile,ConfigSubtype.None,""));
		globalPaths.add(locator.makeConfigPath(ConfigType.Custom,ConfigSubtype.OmConfig,""));

		for (String s : globalPaths)
		{
			File globalXMLFile = globalConfigFile.searchIgnoringExtnCase(s);
			if (globalXMLFile != null)
				files.put(globalXMLFile, globalActions);
		}
	}

	/**
	 * Iterates in insertion order. The contains check keeps the shared global store from being
	 * added once per global file, and a store whose load fails is left out.
	 */
	private void registerFiles(LinkedHashMap<File, EventActionStore> files)
	{
		for (File f : files.keySet())
		{
			EventActionStore group = files.get(f);
			if (group.loadFile(f) && !groups.contains(group))
				groups.add(group);
		}
	}
	
	private void enqueue(List<EventAction2> actions)
	{
		actionQueue.enqueue(actions);
	}
	
	
	/**
	 * Walks the stores from highest to lowest priority, keeping in activeNames the last kept
	 * action for each name. Example: Customer and the global store both define X. If the global X
	 * has scope ANY, it is removed. If its scope is PARTNER, it stays, because the X already seen
	 * came from Customer. Once kept, it replaces Customer's X in activeNames for any later store.
	 */
	private void mergeActions(List<EventActionStore> groups, LaunchTrigger event)
	{
		Map<String, EventAction> activeNames = new HashMap<String, EventAction>();
		
		// Merge group/event-based actions
		for (EventActionStore group : groups)
		{
			ArrayList<EventAction> localActions = group.getActions(event);
			if (localActions == null)
				continue;
	
			// Process in a copy of the local group rather than the group itself, since
			// the group is being actively modified.
			ArrayList<EventAction> groupCopy = new ArrayList<EventAction>(localActions);
			
			for (EventAction activeAction : groupCopy)
			{
				// Only lower-priority actions can be removed here, since an action is checked only
				// against names kept from earlier stores.
				if (shouldOverride(activeAction, activeNames))
				{
					group.removeAction(event, activeAction);
				}
				else
				{
					activeNames.put(activeAction.getName(), activeAction);
				}
			}
		}
	}

	/**
	 * Decides from the later action's own scope. PRIVATE is never removed, PARTNER is removed only
	 * by a same-named kept action from the Partner store, and ANY is removed by any same-named
	 * kept action.
	 */
	private boolean shouldOverride(EventAction action, Map<String, EventAction> activeNames)
	{
		switch (action.getScope())
		{
		case PARTNER:
			return (activeNames.containsKey(action.getName())
						&& activeNames.get(action.getName()).getStore() == ConfigOwner.Partner);
		case ANY:
			return activeNames.containsKey(action.getName());
		default:
			return false;
		}
	}
	
	/**
	 * Never returns null; an empty list means no store has actions for this trigger. Actions are
	 * concatenated store by store in groups order.
	 */
	synchronized List<EventAction2> collectActions(LaunchTrigger event)
	{
		List<EventAction2> queuedActions = new LinkedList<EventAction2>();
		
		// Since the groups have been merged based on priority after loading files, simply
		// dispatch all actions matching the event for each group
		for (EventActionStore group : groups)
		{
			if (group != null)
			{
				List<EventAction> groupActions = group.getActions(event);
				if (groupActions == null || groupActions.isEmpty())
					continue;
				
				queuedActions.addAll(groupActions);
			}
		}

		return queuedActions;
	}

	boolean anyAborted(List<EventAction2> actions)
	{
		for (EventAction2 action : actions)
		{
			if (action.isAborted())
				return true;
		}
		
		return false;
	}
	
	/**
	 * The list order sets override priority, customer over partner over global, which is the
	 * reverse of the dispatch order in groups.
	 */
	private void mergeAllGroups()
	{
		// We need this list with the highest priority first
		List<EventActionStore> priorityOrderedGroups = new ArrayList<EventActionStore>();
		
		// Add groups in order of priority
		EventActionStore customGroup = findGroup(ConfigOwner.Customer);
		if (customGroup != null)
			priorityOrderedGroups.add(customGroup);

		EventActionStore partnerGroup = findGroup(ConfigOwner.Partner);
		if (partnerGroup != null)
			priorityOrderedGroups.add(partnerGroup);
		
		EventActionStore omGroup = findGroup(ConfigOwner.iPass);
		if (omGroup != null)
			priorityOrderedGroups.add(omGroup);
		
		// Merges every trigger, so pruning happens once per load rather than on each dispatch.
		for (LaunchTrigger t : LaunchTrigger.values())
			mergeActions(priorityOrderedGroups, t);
	}

	/**
	 * Map insertion order here (global, then partner, then customer) becomes the order of groups
	 * and therefore the dispatch order.
	 */
	private void loadConfigFiles()
	{
		DirectoryManager locator = DirectoryManager.getInstance(App.getContext());
		
		LinkedHashMap<File, EventActionStore> files = new LinkedHashMap<File, EventActionStore>();
		addConfigFiles(locator, files);

		// The partner file is looked up across the profile partner-config, profile and bundle
		// partner-config locations.
		File partnerConfigXMLFile = locator.findConfigFile(new DirectoryManager.ConfigLocation[] {
				ConfigLocation.AppProfile_PartnerConfig,
				ConfigLocation.AppProfile,
				ConfigLocation.AppBundle_PartnerConfig}, partnerConfigFile);
		
		if (partnerConfigXMLFile != null)
		{
			files.put(partnerConfigXMLFile, new EventActionStore(ConfigOwner.Partner, partnerConfigFile.getFullFilename()));
			Logger2.i("OM.EventActionsMgr", new Object[] { "Loading from path = " + partnerConfigXMLFile.getPath() });
		}

		// The customer file is looked up only in the profile custom and profile locations.
		File localConfigXMLFile = locator.findConfigFile(new DirectoryManager.ConfigLocation[] {
				ConfigLocation.AppProfile_Custom,
				ConfigLocation.AppProfile }, customConfigFile);
		
		if (localConfigXMLFile != null)
		{
			files.put(localConfigXMLFile, new EventActionStore(ConfigOwner.Customer, customConfigFile.getFullFilename()));
			Logger2.i("OM.EventActionsMgr", new Object[] { "Loading from path = " + localConfigXMLFile.getPath() });
		}

		// Read the configuration files, then run through to merge
		// actions in order of priority.
		registerFiles(files);
		// Must run after registerFiles, since findGroup only sees stores that loaded.
		mergeAllGroups();
	}

	/**
	 * This null check runs under the class lock, as does init, so only one instance is built and it
	 * is returned only after its configuration has loaded.
	 */
	public static synchronized EventActionsManager getInstance()
	{
		if (instance == null)
			init();
		
		return instance;
	}

	/**
	 * Assigns instance before loading so the constructor's listeners can resolve it, while the
	 * class lock keeps other threads in getInstance waiting until loading ends.
	 */
	public static synchronized void init()
	{
		if (instance == null)
		{
			instance = new EventActionsManager();
			instance.loadConfigFiles();
		}
	}

	WifiNetwork getCallback()
	{
		return callbackRef.get();
	}

	void setCallback(WifiNetwork callback)
	{
		callbackRef = new WeakReference<WifiNetwork>(callback);
	}

	/**
	 * Passes whatever was collected straight to the queue, even an empty list, which still starts
	 * a runner.
	 */
	void dispatch(LaunchTrigger event)
	{
		List<EventAction2> actions = collectActions(event);
		enqueue(actions);
	}

	/**
	 * The appended EventDispatchAction shares this list, so when the queue reaches it, it checks
	 * the abort state of exactly these actions.
	 */
	void dispatchFirstLaunch()
	{
		List<EventAction2> actions = collectActions(LaunchTrigger.OnAppFirstLaunch);
		actions.add(new EventDispatchAction(this, actions));
		enqueue(actions);
	}

	/**
	 * Returns false without storing the network when no OnPreConnect action is configured.
	 * Otherwise it stores the network weakly before queueing, so the actions can read it through
	 * getCallback.
	 */
	public boolean handlePreconnectEvent(WifiNetwork callback)
	{
		List<EventAction2> preconnectActions = collectActions(LaunchTrigger.OnPreConnect);
		if (preconnectActions == null || preconnectActions.isEmpty())
			return false;
		
		setCallback(callback);
		enqueue(preconnectActions);
		return true;
	}
	
	/**
	 * Runs under the instance lock, so collectActions on another thread waits until the stores are
	 * rebuilt.
	 */
	public synchronized void reinit()
	{
		// Clear all existing action groups and reload configuration files.
		Logger2.i("OM.EventActionsMgr", new Object[] { "Re-initializes event actions configuration files..." });
		
		// The old stores are dropped, and loadConfigFiles builds new ones, so actions pruned by an
		// earlier merge come back from their files.
		groups.clear();
		loadConfigFiles();
	}
}
