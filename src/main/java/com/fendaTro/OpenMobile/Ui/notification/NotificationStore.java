package com.fendaTro.OpenMobile.Ui.notification;

import app.device.Logger2;
import app.device.VersionInfo;

import com.fendaTro.OpenMobile.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This notification store class is responsible for maintaining a collection 
 * of notification builders and retrieving notifications based on notification Id. 
 * It can manage multiple sets of notifications. These notification groups are 
 * identified by their NotificationIdScope. 
 * 
 */
class NotificationStore {

    /**
     * A File tagged with the scope its notifications belong to, and with whether it is built-in.
     * Only built-in files set versionInfo.
     */
    static class StoreFile extends File {
        private final NotificationIdScope store;
        private final boolean builtIn;

        StoreFile(NotificationIdScope store, String path, boolean builtIn) {
            super(path);

            this.store = store;
            this.builtIn = builtIn;
        }

        boolean isBuiltIn() {
            return builtIn;
        }
        NotificationIdScope getStore() {
                return store;
        }
    }

	private static String TAG = "OM.NotificationsStore";
	private Map<String, NotificationResources> resourceStores = new HashMap<String, NotificationResources>();
	/**
	 * Package-visible so StoreCallback can add and remove entries while parsing. Notifications
	 * from every scope share this one map.
	 */
	Map<String, NotificationBuilder> notifications = new HashMap<String, NotificationBuilder>();
	private Locale locale = null;
	protected VersionInfo versionInfo = null;

    /**
     * Load (or get the cached) default US resources for the given store.
     */
    private NotificationResources loadDefaultStore(NotificationIdScope store) {
        // The US resources act as the fallback parent of every localized store, so they are cached
        // separately and are never evicted by removeStaleStores.
        final Locale defaultLocale = Locale.US;

        NotificationResources defaultResources = null;
        String key = NotificationResources.keyFor(store, defaultLocale);
        if (resourceStores.containsKey(key) == false) {
            defaultResources = new NotificationResources(store, defaultLocale);
            defaultResources.loadStrings(App.getContext());
            resourceStores.put(key, defaultResources);
            Logger2.i(TAG, "Added default store to resources table... Store = " + store);
        } else {
            defaultResources = resourceStores.get(key);
        }

        return defaultResources;
    }

    private void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.e(TAG, "IOException: ", e.getMessage());
            }
        }
    }

    private NotificationResources getLocalizedStore(NotificationIdScope store) {
        Locale desiredLocale = Locale.getDefault();

        // zh locales whose string carries a Hans or Hant script tag are mapped to the plain
        // SIMPLIFIED_CHINESE or TRADITIONAL_CHINESE constants. Other zh locales stay as they are.
        if (desiredLocale.toString().contains("zh")) {
            if (desiredLocale.toString().contains("Hans")) {
                desiredLocale = Locale.SIMPLIFIED_CHINESE;
            } else if (desiredLocale.toString().contains("Hant")) {
                desiredLocale = Locale.TRADITIONAL_CHINESE;
            }
        }

        // if the locale was changed, remove all the outdated resources except
        // for the default store.
        if(this.locale == null || this.locale != desiredLocale) {
            removeStaleStores();
            this.locale = desiredLocale;
        }

        // The default store must exist before the localized store is created, because it becomes
        // that store's parent.
        NotificationResources defaultStore = loadDefaultStore(store);

        String key = NotificationResources.keyFor(store, desiredLocale);
        NotificationResources localeStore = resourceStores.get(key);
        if(localeStore == null) {
            localeStore = new NotificationResources(store, desiredLocale);
            localeStore.loadStrings(App.getContext());
            localeStore.setParent(defaultStore);
            resourceStores.put(key, localeStore);
            Logger2.i(TAG, "Added resources for locale=" + desiredLocale.toString() +" Store = " + store);
        }

        return localeStore;
    }

    private void removeStaleStores() {
        //remove all the outdated resources except for the default store.
        Iterator<Map.Entry<String, NotificationResources>> it = resourceStores.entrySet().iterator();
        while(it.hasNext()) {
            // US stores survive because they are the parents of all localized stores.
            if(!it.next().getValue().isUsLocale()) {
                it.remove();
            }
        }
    }

	@SuppressWarnings("resource")
	private void parseFile(StoreFile notificationFile) throws FileNotFoundException {
	    NotificationIdScope store = notificationFile.getStore();

		NotificationConfigParser parser = new NotificationConfigParser(new StoreCallback(this, store, notificationFile));

		FileInputStream inStream = null;

		try {
			InputStream input;
			inStream = new FileInputStream(notificationFile);
			input = inStream;
			// Any parse exception is logged and swallowed. Entries added before the failure stay
			// in notifications, and loadFile still reports success.
			parser.readXML(input);
		} catch (Exception e) {
			Logger2.e(TAG, "Exception:", e.getMessage());
		} finally {
			// closeStream accepts null, which covers a FileInputStream constructor that threw.
			closeStream(inStream);
		}
	}

	/**
	 * Clear the content of store.
	 */
	void clearAll() {
		// Dropping the resource cache as well forces strings to be reloaded on the next lookup.
		notifications.clear();
        resourceStores.clear();
	}

	/**
	 * Load the notifications represented in a given file into memory.
	 * 
	 * @param notificationFile
	 *            The notification file to attempt to load
	 * @return Boolean true if the file exists and was processed.
	 */
    boolean loadFile(StoreFile notificationFile) {
		// This is true whenever the file exists, even if parsing failed part-way.
		boolean success = false;
		try {
			if (notificationFile.exists()) {
			    parseFile(notificationFile);

				success = true;
			}
		} catch (FileNotFoundException e) {
			Logger2.i(TAG, "File not found: " + notificationFile.getPath());
		} catch (Exception e) {
			Logger2.i(TAG, "Exception occured while processing file: " + notificationFile.getPath());
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns a NotificationBuilder representing the notification stored under the given key. If no
	 * notification is found in the store with this key, then null is returned.
	 * 
	 * @param key
	 *            The NotificationId to search for in the store.
	 * @return The notification for the given key. Null if not found.
	 */
	public NotificationBuilder get(NotificationId key) {
		// key must not be null, because getKey() is called on it directly.
		NotificationBuilder notification = notifications.get(key.getKey());
		if (notification != null) {
		    // The stored builder itself is rebound to the current locale's resources on every
		    // retrieval, so a locale change takes effect on the next get.
		    notification.setContext(getLocalizedStore(notification.getNotificationId().getScope()));
		}
		return notification;
	}

	/**
	 * Get the string resource for the given string Id for the specific notification.
	 * 
	 * @param store The store whose resources are searched.
	 * @param stringId The string Id to search for in the resources.
	 * @return The string value. Empty string if not found.
	 */
	public String getResourceValue(NotificationIdScope store, String stringId) {
	    NotificationResources stringResources = getLocalizedStore(store);
		String value = "";

		// Returns "" when the id is missing or its entry is null.
		if (null != stringResources && stringResources.hasString(stringId, true)) {
			NotificationResources.ResourceEntry stringVal = stringResources.getEntry(stringId);
			if (stringVal != null) {
				value = stringVal.getValue();
			}
		}
		return value;
	}

	/**
	 * Get the version info for the current store
	 * 
	 * @return String containing the version
	 */
	public String getVersion() {
		// This stays null, and "" is returned, until a built-in file declares a version.
		if(null != versionInfo) {
			return versionInfo.getString();
		} else {
			return "";
		}
	}
}
