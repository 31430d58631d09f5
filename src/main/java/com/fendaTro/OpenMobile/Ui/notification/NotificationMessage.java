/*
 * Message text built from a resource id with arguments, a plain string, or a ResourceRef.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public class NotificationMessage extends ResourceItem {

	public NotificationMessage(int resId, Object ...args) {
		super(resId, args);
	}

	public NotificationMessage(String text) {
		super(text);
	}

	public NotificationMessage(ResourceRef ref) {
		super(ref);
	}

}
