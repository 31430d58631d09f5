/*
 * Holds display text taken from a string resource, a literal, or a named ResourceRef that resolve
 * looks up in NotificationResources; the resolved entry also decides getEntryType.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import com.fendaTro.OpenMobile.App;

abstract public class ResourceItem {
	public ResourceItem(int resId, Object... args) {
		// A resId of zero or less leaves text null.
		if (resId > 0)
			this.text = App.getContext().getResources().getString(resId, args);
	}


	public ResourceItem(String text) {
		this.text = (text != null) ? text : "";
	}


	public ResourceItem(ResourceRef ref) {
		this.ref = ref;
	}


	String getText() {
		return text;
	}

	void resolve(NotificationResources resources) {
		if (ref != null) {
			// getEntry never returns null: a missing key yields a "String not found" text entry.
			entry = resources.getEntry(ref.getName());
			this.text = entry.getValue();
		}
	}

	NotificationResources.EntryType getEntryType() {
		NotificationResources.EntryType type = NotificationResources.EntryType.Text;
		if (entry != null) {
           type = entry.getType();
		}
		return type;
	}


	protected String text;

	protected NotificationResources.ResourceEntry entry;
	protected ResourceRef ref;
}
