/*
 * Connects the config parser to a NotificationStore. It scopes every parsed id to the file's store
 * and writes parsed builders into, or removes them from, the owner's map by key. It keeps version
 * info only from built-in files.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.device.VersionInfo;

class StoreCallback implements NotificationConfigParser.ParserCallback {
	final NotificationIdScope store;
	final NotificationStore.StoreFile file;
	final NotificationStore owner;

	StoreCallback(NotificationStore owner, NotificationIdScope store, NotificationStore.StoreFile file) {
		this.owner = owner;
		this.store = store;
		this.file = file;
	}

	@Override
	public ResourceRef createStringId(String resourceId) {
		return new ResourceRef(resourceId);
	}

	@Override
	public NotificationId createNotificationId(String id) {
		return new NotificationId(store, id);
	}

	@Override
	public void addNotification(NotificationBuilder notification) {
		String key = notification.getNotificationId().getKey();
		owner.notifications.put(key, notification);
	}

	@Override
	public void removeNotification(NotificationId id) {
		String key = id.getKey();
		owner.notifications.remove(key);
	}

	@Override
	public void setVersionInfo(String id, String delimiter, String version) {
		// Version info from files not marked built-in is ignored, so getVersion reflects built-in
		// configuration only.
		if (file.isBuiltIn()) {
			owner.versionInfo = new VersionInfo(id, delimiter, version);
		}
	}
}
