/*
 * Names a notification by scope and name; the name-only constructor uses Builtin scope.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public class NotificationId {
	private final NotificationIdScope scope;
	private final String name;

	public NotificationId(NotificationIdScope scope, String name) {
		this.scope = scope;
		this.name = name;
	}

	public NotificationId(String name) {
		this.scope = NotificationIdScope.Builtin;
		this.name = name;
	}

	String getKey() {
		// Scope Builtin with name x gives the key Builtin:x.
		return scope.toString() + ":" + name;
	}

	NotificationIdScope getScope() {
		return scope;
	}
}
