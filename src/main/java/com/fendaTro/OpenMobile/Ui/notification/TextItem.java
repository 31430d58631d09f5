/*
 * A ResourceItem built from a resource id, literal text or ResourceRef.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public class TextItem extends ResourceItem {

	public TextItem(int resId) {
		super(resId);
	}
	public TextItem(String text) {
		super(text);
	}

	public TextItem(ResourceRef ref) {
		super(ref);
	}

}
