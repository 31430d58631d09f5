/*
 * Check box whose text is a resource item built from a ResourceRef.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public class NotificationCheckBox extends ResourceItem {

	public NotificationCheckBox(ResourceRef ref) {
		super(ref);
	}
}
