/*
 * Decides, on app start, how stored data from an earlier client base version is carried into the
 * current one (12), and whether provisioning must run again. handleDataMigration resolves the
 * stored base version and activation state, then routes to a fresh-install, downgrade, upgrade,
 * ACA or already-migrated handler. Upgrade steps are cumulative, so a lower base version also runs
 * every later step. Handlers that start a bundle load on a background ProfileLoadTask return
 * false; the others return true, and a PROVISION_COMPLETED success intent is then sent at once.
 * After init, the singleton also listens for provision events: on success it stamps the current
 * version and clears the ACA deactivated flag.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;

import app.types.CredentialType;
import app.core.database.ProfileDatabase;
import app.core.events.EventRegistrar;
import app.device.Logger2;
import app.device.NamedThread;
import app.device.OfflineHotspotDb;
import app.core.device.TraceLog;
import app.policy.AcaStateStore;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryIconProvider;
import app.policy.DirectoryManager;
import app.core.policy.networks.NetworkListStore;
import app.provision.ProfileUtils;
import app.provision.ProvisionManager;
import app.core.records.store.RecordStore;

import com.fendaTro.OpenMobile.Ui.notification.ResponseStores;
import com.fendaTro.OpenMobile.hotspot.HotspotUtils;
import com.fendaTro.OpenMobile.net.vpn.OpenVpnController;
import com.fendaTro.OpenMobile.support.NotificationPreferences;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.events.OMProvisionEvent;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.telekom.gca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataMigrationManager implements EventRegistrar.Listener {
	private static final String OM_DATA_MIGRATION = "OM.DataMigration";
	
	//client base versions
	private final int legacyVersion0 = 0;
	private final int legacyVersion1 = 1;
	private final int legacyVersion2 = 2;
	private final int legacyVersion3 = 3;
	private final int legacyVersion4 = 4;
	private final int legacyVersion5 = 5;
	private final int legacyVersion6 = 6;
	private final int legacyVersion7 = 7;
	private final int legacyVersion8 = 8;
	private final int legacyVersion9 = 9;
	private final int legacyVersion10 = 10;
	private final int legacyVersion11 = 11;
	private final int legacyVersion12 = 12; 
	/**
	 * currentVersion equals legacyVersion12. Any install whose stored base version is lower than
	 * this goes through handleUpgrade.
	 */
	private final int currentVersion = 12;
	
	private static DataMigrationManager instance = null;

	/**
	 * Held in memory only. Upgrade paths set it and needToShowTnC reads it, so its value lasts
	 * only as long as the process.
	 */
	private boolean needsTnc = false;
	Context appContext;
	/**
	 * Created in init and unregistered in onProvisionCallback, so init must run before any
	 * provision callback arrives.
	 */
	private EventRegistrar provisionReceiver;

	private DataMigrationManager(Context context) {
		appContext = context;
	}
	
	/**
	 * Synchronized lazy singleton. Only the context passed on the first call is kept; contexts
	 * passed later are ignored.
	 */
	public static synchronized DataMigrationManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataMigrationManager(context);
		}
		return instance;
	}
	
	public void init() {
		provisionReceiver = new EventRegistrar();
		provisionReceiver.register(this);
	}
	
	/**
	 * A stored base version of 0 is ambiguous, so it is inferred. A nonzero app data version code
	 * means 2, a deactivated ACA state restores the version saved with it, and legacy
	 * wifi_a/wifi_b databases mean 1. With none of these it stays 0, which is treated as a fresh
	 * install. Any nonzero stored value is returned unchanged.
	 */
	private int resolveClientBaseVersion(ActivationState activationState) {
		int clientBaseVersion = activationState.getClientBaseVersion();
		if (clientBaseVersion == legacyVersion0) {
			if (activationState.getAppDataVersionCode() != 0) {
				clientBaseVersion = legacyVersion2;
			} else if (AcaStateStore.getAcaDeactivated(appContext)) {
				clientBaseVersion = AcaStateStore.getClienBaseVersion(appContext);
			} else if (hasLegacyWifiDatabases(appContext)) {
				clientBaseVersion = legacyVersion1;
			}
		}
		return clientBaseVersion;
	}
	
	/**
	 * A stored state of 0 is promoted to 2 when the client reports activation or the profile
	 * database holds records. The blacklist count is only logged and never changes the result. The
	 * value is returned, not saved; handleDataMigration stores it only when the chosen handler
	 * returns true.
	 */
	private int resolveActivatedState() {
		ActivationState activationState = ActivationState.getInstance(appContext);
		int appActivatedState = activationState.getAppActivatedState();
		if (appActivatedState == 0) {
			doNothing();
			if (activationState.isClientActivated()) {
				Logger2.i(OM_DATA_MIGRATION, new Object[]{"isClientActivated()=true"});
				appActivatedState = 2;
			} else {
				int recCnt = ProfileDatabase.getInstance(appContext).getRecordCount();
				Logger2.i(OM_DATA_MIGRATION, new Object[]{String.format("recCnt=%d", recCnt)});

				if (recCnt > 0) {
					Logger2.i(OM_DATA_MIGRATION, new Object[]{"non-empty db, setting to ACTIVATED_COMPLETE"});
					appActivatedState = 2;
				}

				recCnt = NetworkListStore.getInstance(appContext).getMLRecordCount();
				Logger2.i(OM_DATA_MIGRATION, new Object[]{String.format("Blacklist Networks - recCnt=%d", recCnt)});

				if (recCnt > 0) {
					Logger2.i(OM_DATA_MIGRATION, new Object[]{"Blacklist networks are available"});
				} else {
					Logger2.w(OM_DATA_MIGRATION, "Unable to load blacklist networks");
				}
			}
		}
		return appActivatedState;
	}

	/**
	 * Example: a stored version of 0 with a nonzero app data version code resolves to 2.
	 * handleUpgrade then runs every threshold step, and afterwards the stored version is set to 12
	 * whether or not the handler returned true.
	 */
	void handleDataMigration(boolean migrateCreds) {
		ActivationState activationState = ActivationState.getInstance(appContext);
		int clientBaseVersion = resolveClientBaseVersion(activationState);
		boolean nonEmptyProfilePresent = ProfileUtils.isNonEmptyProfilePresent(appContext);
		// A non-empty profile counts as a profile bundle only when it is not the default bundle.
		// With no non-empty profile, both flags are false.
		boolean isProfileBundle = nonEmptyProfilePresent && !activationState.isDefaultBundle();
		boolean isDefaultBundle = nonEmptyProfilePresent && activationState.isDefaultBundle();
		int appActivatedState = resolveActivatedState();

		Logger2.i(OM_DATA_MIGRATION, new Object[]{String.format("handleDataMigration: isProfileBundle=%s isDefaultBundle=%s clientBaseVersion=%d",
				isProfileBundle, isDefaultBundle, clientBaseVersion)});
		TraceLog.log(OM_DATA_MIGRATION, String.format("handleDataMigration: isProfileBundle=%s isDefaultBundle=%s clientBaseVersion=%d",
				isProfileBundle, isDefaultBundle, clientBaseVersion));
		boolean result = false;
		// The same-version handlers get the raw stored activation state, while handleUpgrade gets
		// the promoted value from resolveActivatedState.
		if (clientBaseVersion == currentVersion) {
			if (AcaStateStore.getAcaDeactivated(appContext)) {
				result = handleAcaMigration(activationState.getAppActivatedState(), isProfileBundle);
			} else {
				result = handleAlreadyMigrated(activationState.getAppActivatedState(), isProfileBundle);
			}
		} else if (clientBaseVersion == legacyVersion0) {
			result = handleFreshInstall(isProfileBundle);
		} else if (clientBaseVersion > currentVersion) {
			result = handleDowngrade(isProfileBundle);
		} else if (clientBaseVersion < currentVersion) {
			result = handleUpgrade(clientBaseVersion, appActivatedState, isProfileBundle, isDefaultBundle);
		}
		// Written for every branch other than the same-version one. The next start therefore takes
		// the same-version path, even if this run only started a background load.
		if (clientBaseVersion != currentVersion) {
			activationState.setClientBaseVersion(currentVersion);
		}
		// Only the synchronous paths reach here with true. When a bundle load was started, neither
		// the completion intent nor the activation state is written.
		if (result) {
			Logger2.i(OM_DATA_MIGRATION, new Object[]{"sending PROVISION_COMPLETED"});
			ProvisionManager.getInstance(appContext).sendProvisionIntent(ProvisionManager
					.ProvisionState.PROVISION_COMPLETED, ProvisionManager.ProvisionResult.SUCCESS,
               		migrateCreds);

			activationState.setActivatedState(appActivatedState);
		}
	}
	/**
	 * With a profile bundle and credentials that are not auto-assigned, the bundle is reloaded and
	 * false is returned. Otherwise an activated install only checks its database schemas, and a
	 * non-activated one (state 0) returns false so no completion is signalled.
	 */
	private boolean handleAlreadyMigrated(int activationState, boolean isProfileBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"handleAlreadyMigrated"});
		TraceLog.log(OM_DATA_MIGRATION,"handleAlreadyMigrated");
		boolean result = true;
		if (isProfileBundle && !isAutoAssignedCreds()) {
			startLoadFromBundle();
			result = false;
		} else {
			if (activationState != 0) {
				ProfileDatabase.getInstance(appContext).checkDbUpgrade();
				NetworkListStore.checkDbUpgrade(appContext);
			} else result = false;
		}
		return result;
	}
	
	/**
	 * A base version newer than currentVersion is handled exactly like a fresh install.
	 */
	private boolean handleDowngrade(boolean isProfileBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"handleDowngrade"});
		boolean result;
		result = handleFreshInstall(isProfileBundle);
		return result;
	}
	
	private boolean handleUpgrade(int clientBaseVersion, int activationState, boolean isProfileBundle, boolean isDefaultBundle) {
		ActiveProfileManager aProvider = ActiveProfileManager.getInstance(appContext);
		// the new version's features are shown once, on this first start after the upgrade
		App.setWhatsNewDisplayed(true);
		
		// These thresholds are cumulative, not exclusive cases. For example, base version 4 skips
		// this block but runs every block below it.
		if (clientBaseVersion <= legacyVersion3) {
			Logger2.i(OM_DATA_MIGRATION, new Object[]{"Migrating usage limit from older client version (2.8 and below)"});
			// The limit is read and written straight back, so it is stored again through the
			// current setter.
			float usageLimit = aProvider.getMdsUsageLimit();
			aProvider.setMdsUsageLimit(usageLimit);
		}
		if (clientBaseVersion <= legacyVersion4) {
			NetworkListStore.getInstance(appContext).removeBlackListEntries();
		}			
		// Runs on every upgrade, whatever the base version.
		RecordStore.getInstance(appContext).migrateRecords();

		if (clientBaseVersion <= legacyVersion7) {
			HotspotUtils.deleteAllOfflineDatabases();
			cleanLegacyDatabases();
		}
		// Clears the first-launch flag and the stored agreements response, and sets needsTnc so
		// that needToShowTnC reports true.
		if (clientBaseVersion <= legacyVersion9) {
			ActivationState.getInstance(appContext).clearFirstLaunchFlag();
			ResponseStores.getResponseStore("AgreementsStore").deleteStoredResponse();
			setToShowTnc(true);
		}
		
		if (clientBaseVersion <= legacyVersion11) { //handle upgrade for the notifications
			// Two old switches become four. Example: with all=false and important=true, general
			// and supported-network notifications are off, while action-required and special
			// in-flight notifications are on.
			NotificationPreferences notificationsSp = NotificationPreferences.getInstance(appContext);
			boolean allNotification = notificationsSp.isAllNotificationsEnabled();
			boolean importantNotification = notificationsSp.isImportantNotificationsEnabled();
			notificationsSp.setGeneralNotificationsEnableState(allNotification);
			notificationsSp.setActionRequiredNotificationsEnableState(allNotification || importantNotification);
			notificationsSp.setSpecialInflightNotificationsEnableState(allNotification || importantNotification);
			notificationsSp.setSupportedNetworkConnectionNotificationsEnableState(allNotification);
		}

		// handleUpgrade only runs below currentVersion (12), so the version test holds on every
		// call and the comparison with the R.string.gca resource decides.
		if (clientBaseVersion <= legacyVersion12 && "gca".equalsIgnoreCase((appContext.getString(R.string.gca)))) {
			ActivationState.getInstance(appContext).clearFirstLaunchFlag();
			ResponseStores.getResponseStore("AgreementsStore").deleteStoredResponse();
			setToShowTnc(true);
		}
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"handleUpgrade: getAppActivatedState=" + ActivationState.getAppActivatedStateString(activationState)});
		TraceLog.log(OM_DATA_MIGRATION,"handleUpgrade: getAppActivatedState=" + ActivationState.getAppActivatedStateString(activationState));
		// Dispatch uses the state promoted by resolveActivatedState. Any value other than 0, 1 or
		// 2 returns true without further work.
		if (activationState == 0) {
			return upgradeFromNoActivation(isProfileBundle);
		} else if (activationState == 2) {
			return upgradeFromActivatedComplete(clientBaseVersion, isProfileBundle);
		} else if (activationState == 1) {
			return upgradeFromActivatedDefault(clientBaseVersion, isProfileBundle, isDefaultBundle);
		}
		return true;
	}
	
	/**
	 * Wipes preferences, stores the current app version code, then provisions either from the
	 * bundle or from a fresh directory config load. It always returns false, so
	 * handleDataMigration sends no completion intent.
	 */
	private boolean upgradeFromNoActivation(boolean isProfileBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"upgradeFromNoActivation"});
		clearPreferences();
		ActivationState.getInstance(appContext).storeCurrentAppVersionCode();
		boolean result = false;
		if (isProfileBundle) {
			startLoadFromBundle();
		} else {
			DirectoryManager.getInstance(appContext).loadConfig(false,false);
		}
		return result;
	}

	private void clearPreferences() {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"cleanPreferences"});
		ActivationState.getInstance(appContext).clearPrefs();
		ActiveProfileManager.getInstance(appContext).clearPrefs();
	}
	
	/**
	 * Any non-empty profile, default or not, triggers a bundle load and returns false. Only when
	 * there is no such profile is the config reloaded and the schemas checked synchronously.
	 */
	private boolean upgradeFromActivatedDefault(int clientBaseVersion, boolean isProfileBundle, boolean isDefaultBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"upgradeFromActivatedDefault"});
		boolean result = true;
		if (!isProfileBundle && !isDefaultBundle) {
			DirectoryManager.getInstance(appContext).loadConfig(false, false);
			ProfileDatabase.getInstance(appContext).checkDbUpgrade();
			NetworkListStore.checkDbUpgrade(appContext);
		} else {
			startLoadFromBundle();
			result = false;
		}
		return result;
	}

	private boolean upgradeFromActivatedComplete(int clientBaseVersion, boolean isProfileBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"upgradeFromActivatedComplete"});
		boolean result = true;
		ActiveProfileManager aProvider = ActiveProfileManager.getInstance(appContext);

		// The old password is read before clearUserCredData wipes it, then stored again through
		// setPassword. Swapping these calls would lose the password.
		if (clientBaseVersion <= legacyVersion3) {
			Logger2.i(OM_DATA_MIGRATION, new Object[]{"Migrating password from older client version (2.8 and below)"});
			
			String password = aProvider.getPasswordOld();
			aProvider.clearUserCredData();
			aProvider.setPassword(password);
		}
		
		if (clientBaseVersion <= legacyVersion5) {
			ActivationState.getInstance(appContext).migrateExcludeNetworksList();
		}

		// remove the stored VPN profile
		if (clientBaseVersion <= legacyVersion6 && OpenVpnController.isGCAProductFlavor(appContext)) {
			VpnProfile vpProfile = ProfileManager.getInstance(appContext).getProfileByName("ipass_ovpn_profile");
			if (vpProfile != null) {
				Logger2.i(OM_DATA_MIGRATION, new Object[]{"removing existing vpn profile"});
				ProfileManager.getInstance(appContext).removeProfile(appContext, vpProfile);
			}
		}

		// As in handleAlreadyMigrated, auto-assigned credentials keep the existing profile, so no
		// bundle load is started.
		if (isProfileBundle && !isAutoAssignedCreds()) {
			startLoadFromBundle();
			result = false;
		} else {
			DirectoryManager.getInstance(appContext).loadConfig(true, false);
			ProfileDatabase.getInstance(appContext).checkDbUpgrade();
			DirectoryIconProvider.getInstance(appContext).clearCache();
			NetworkListStore.checkDbUpgrade(appContext);
			// Only base version 1 can satisfy this, because 0 is routed to handleFreshInstall. If
			// the reloaded config is valid, the app is marked fully activated (2) and an update is
			// requested.
			if ((clientBaseVersion <= legacyVersion1) && copyProfileToInternalStorage()) {
				ActivationState.getInstance(appContext).setActivatedState(2);
				ProvisionManager.getInstance(appContext).doUpdate();
			}
		}
		return result;
	}	
	
	/**
	 * Stores the app version code, then provisions from the bundle or from a config load. It
	 * returns false, so handleDataMigration sends no completion intent.
	 */
	private boolean handleFreshInstall(boolean isProfileBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"handleFreshInstall"});
		TraceLog.log(OM_DATA_MIGRATION,"handleFreshInstall");
		boolean result = false;
        ActivationState.getInstance(appContext).storeCurrentAppVersionCode();
        if (isProfileBundle) {
			startLoadFromBundle();
		} else {
			DirectoryManager.getInstance(appContext).loadConfig(false,false);
		}
		return result;
	}
	
	private boolean isAutoAssignedCreds() {
    	if (ActiveProfileManager.getInstance(appContext).getCredType() == CredentialType.AUTO_ASSIGNED) {
    		Logger2.i(OM_DATA_MIGRATION, new Object[]{"AUTO_ASSIGNED creds,client has favorite profile, not calling loadFromBundle"});
    		return true;
    	} else {
    		return false;
    	}
    }
	/**
	 * Returns at once, because the load runs on its own thread through ProfileLoadTask; this is
	 * why callers return false. The load is skipped entirely while the ACA UI state is in one of
	 * its email or activation-code steps.
	 */
	private void startLoadFromBundle() {
		boolean isAcaMigrationInProgress = isAcaMigrationInProgress();
		if (isAcaMigrationInProgress) {
			Logger2.i(OM_DATA_MIGRATION, new Object[]{"aca migration is in progress, not calling loadFromBundle"});
		} else {
			NamedThread loadFromBundleThread = new NamedThread(new ProfileLoadTask(this), OM_DATA_MIGRATION+".loadFromBundle");
			loadFromBundleThread.start();
		}
	}
	
	private void doNothing() {}
	public boolean needToShowTnC() {
		return needsTnc;
	}
	
	public void setToShowTnc(boolean needsTnc) {
		this.needsTnc = needsTnc;
	}
	
	/**
	 * Reloads the directory config with the first flag true and returns DirectoryManager.isValid()
	 * as the result.
	 */
	private boolean copyProfileToInternalStorage() {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"copying profile to internal storage"});
		DirectoryManager.getInstance(appContext).loadConfig(true,false);
		boolean result = DirectoryManager.getInstance(appContext).isValid();
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"copyProfileToInternalStorage: " + result});
		return result;
	}
	
	/**
	 * A null context yields false. Either wifi_a.db or wifi_b.db existing under the package's
	 * databases directory is enough to return true.
	 */
	private static boolean hasLegacyWifiDatabases(Context context) {
		if (context == null) {
			Logger2.e(OM_DATA_MIGRATION, "No valid context");
			return false;
		}
		
		boolean result = false;
		String wifiADbPath = "/data/data/"+context.getPackageName()+"/databases/wifi_a.db";
		String wifiBDbPath = "/data/data/"+context.getPackageName()+"/databases/wifi_b.db";
		
		File wifiDbAFile = new File(wifiADbPath);
		File wifiDbBFile = new File(wifiBDbPath);
		
		Logger2.i(OM_DATA_MIGRATION, new Object[]{String.format("existance: wifi_a.db=%s wifi_b.db=%s", wifiDbAFile.exists(), wifiDbBFile.exists())});

		if (wifiDbAFile.exists() || wifiDbBFile.exists()) {
			result = true;
		}
		return result;
	}
	
	private boolean handleAcaMigration(int activatedStatus, boolean isProfileBundle) {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"handleAcaMigration"});
		boolean result = true;
		
		if (isProfileBundle && !isAutoAssignedCreds()) {
			startLoadFromBundle();
			result = false;
		} else {
			if (activatedStatus != 0) {
				ProfileDatabase.getInstance(appContext).checkDbUpgrade();
				NetworkListStore.checkDbUpgrade(appContext);
			} else result = false;
		}	
		return result;
	}
	
	private boolean isAcaMigrationInProgress() {
		// The stored integer is used as an ordinal into AcaUiState.values(). Only the three states
		// tested below count as in progress.
		AcaMigrationManager.AcaUiState uiState = AcaMigrationManager.AcaUiState.values()[AcaStateStore.getAcaUIState(appContext)];
		if (uiState == AcaMigrationManager.AcaUiState.EMAIL_VERIFIED || uiState == AcaMigrationManager.AcaUiState.EMAIL_VERIFICATION_START || uiState == AcaMigrationManager.AcaUiState.ENTER_ACTIVATION_CODE) {
			return true;
		}
		return false;
	}

	/**
	 * The -journal sibling is checked only when the main file exists. Delete results are ignored,
	 * and any exception is logged rather than thrown.
	 */
	private static void deleteDatabaseFile(String fileName) {
	    File dbFile = new File(fileName);
	    //Delete db file and its journal
	    try {
			if (dbFile.exists()) {
			    File dbJournalFile = new File(dbFile.getPath() + "-journal");
			    dbFile.delete();
			    if (dbJournalFile.exists()) {
			    	dbJournalFile.delete();
			    }
			}
		} catch (Exception e ) {
			Logger2.e(OM_DATA_MIGRATION, String.format("delete file failed: %s", e.getMessage()));
		}
	}

	/**
	 * Deletes hotspots_a.db and hotspots_b.db, plus the A and B database named for each
	 * OfflineLocale, looked up by the locale's enum name.
	 */
	private static void deleteOfflineHotspotDatabases(Context context) {
		String filePath = context.getApplicationInfo().dataDir + "/databases/";
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"deleteAllOfflineHotspotDatabaseFiles()"});
		deleteDatabaseFile(filePath + "hotspots_a.db");
		deleteDatabaseFile(filePath + "hotspots_b.db");
		for (OfflineHotspotDb.OfflineLocale offlineLocale : OfflineHotspotDb.OfflineLocale.values()) {
			String countryCode = offlineLocale.name();
			deleteDatabaseFile(filePath + OfflineHotspotDb.dbNamesA.get(countryCode));
			deleteDatabaseFile(filePath + OfflineHotspotDb.dbNamesB.get(countryCode));
		}
	}

	/**
	 * Example: listName blk_list with region EU_1 gives blk_list_EU_1.sqlite, in the databases
	 * directory next to the files directory. Files that do not exist are skipped.
	 */
	private void deleteListDatabases(String listName) {
		List<String> regions = new ArrayList<String>();
		regions.add("AF_1");regions.add("AM_1");regions.add("AME_1");regions.add("AO_1");regions.add("EU_1");regions.add("UNKNOWN");
		String filePath = appContext.getFilesDir().getParentFile().getPath()+"/databases/";
		for(String region : regions) {
			String dbPath = filePath + new StringBuilder(listName).append("_").append(region).append(".sqlite");
			File file = new File(dbPath);
			if (file.exists()) {
				boolean result = file.delete();
				Logger2.i(OM_DATA_MIGRATION, new Object[]{dbPath, "is deleted?", result});
			}
		}	
	}
	
	private void deleteFalsePositiveDatabases() {
		appContext.deleteDatabase("false_networks_a.db");
		appContext.deleteDatabase("false_networks_b.db");
	}
	/**
	 * Runs for base versions 7 and below, right after HotspotUtils.deleteAllOfflineDatabases.
	 */
	private void cleanLegacyDatabases() {
		Logger2.i(OM_DATA_MIGRATION, new Object[]{"cleaning whitelist/blacklist/false positive databases"});
		deleteListDatabases("blk_list");
		deleteListDatabases("wht_list");
		deleteFalsePositiveDatabases();
		deleteOfflineHotspotDatabases(appContext);
	}

	/**
	 * Only a PROVISION_COMPLETED event with SUCCESS stamps the current version (when it differs,
	 * or when ACA is deactivated) and then resets the ACA deactivation flag and saved version. A
	 * null event skips this part.
	 */
	@Override
	public void onProvisionCallback(OMProvisionEvent event) {
		ActivationState activationState = ActivationState.getInstance(appContext);
		if (event != null) {
			ProvisionManager.ProvisionState state = event.getOperationState();
			ProvisionManager.ProvisionResult provisionResult = event.getResult();
			if (state == ProvisionManager.ProvisionState.PROVISION_COMPLETED && provisionResult == ProvisionManager.ProvisionResult.SUCCESS) {
				if (resolveClientBaseVersion(activationState) != currentVersion || AcaStateStore.getAcaDeactivated(appContext)) {
					activationState.setClientBaseVersion(currentVersion);
					Logger2.i(OM_DATA_MIGRATION, new Object[]{"set version:", currentVersion});
				}

				if (AcaStateStore.getAcaDeactivated(appContext)) {
					AcaStateStore.setAcaDeactivationStateAndVersion(appContext, false, 0);
				}
			}
		}
		// Checked for every event. Once the resolved version equals 12, the listener is removed
		// and later events are no longer handled.
		if (resolveClientBaseVersion(activationState) == currentVersion) {
			Logger2.d(OM_DATA_MIGRATION, new Object[]{"unregister provision receiver"});
			provisionReceiver.unregister();
		}
	}
}
