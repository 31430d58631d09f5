/*
 * Button item that carries a type and an action on top of its resource text.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public class NotificationButton extends ResourceItem {
	private ButtonType type;
	private ButtonAction action;

	public enum ButtonType { Uninitialized, Accept, Reject, Neutral };
	public enum ButtonAction { Uninitialized, DoNothing, Connect, Disconnect, Deactivate, Update };
	/**
	 * Buttons built from a resource id always get action Uninitialized; only the ResourceRef
	 * constructor sets a real action.
	 */
	public NotificationButton(ButtonType type, int resId, Object ... args) {
		super(resId, args);
		this.type = type;
		action = ButtonAction.Uninitialized;
	}

	public NotificationButton(ButtonType type, ResourceRef ref, ButtonAction action) {
		super(ref);
		this.type = type;
		this.action = action;
	}

	public ButtonAction getAction() {
		return action;
	}
	
	public ButtonType getType() {
		return type;
	}
}
