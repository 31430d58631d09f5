/*
 * Collects one notification's settings through chained setters and serves them to the factory and
 * views through package-private getters. Id and style are fixed at construction and cancelable
 * starts true; category defaults to GeneralNotification, and priority reads as Normal when unset.
 * List getters return fresh copies, so callers cannot change the builder's own lists.
 * attachContext resolves every button, check box, message and title against the
 * NotificationResources given to setContext, and does nothing when none was given.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NotificationBuilder {
	private NotificationId notificationId;
	private NotificationStyle style;
	private NotificationPriority priority;
	private NotificationIcon icon;
	private NotificationCategory category = NotificationCategory.GeneralNotification;
	private int timeout;
	private TextItem title;
	private List<NotificationMessage> messages;
	private List<NotificationCheckBox> checkBoxes;
	private List<NotificationButton> buttons;
	private boolean cancelable;
	private PendingIntent pendingIntent;
	private NotificationResources context;
	private int statusBarId;

	public NotificationBuilder(NotificationId id, NotificationStyle style) {
		setNotificationId(id);
		setStyle(style);
		cancelable = true;
	}

	private NotificationBuilder setStyle(NotificationStyle style) {
		this.style = style;
		return this;
	}

	private NotificationBuilder setNotificationId(NotificationId id) {
		this.notificationId = id;
		return this;
	}

	public NotificationBuilder addButton(NotificationButton button) {

		// Lists are created lazily on the first add; the getters treat a list that was never
		// created as empty.
		if (buttons == null) 
			buttons = new ArrayList<NotificationButton>();
		buttons.add(button);
		return this;
	}

	public NotificationBuilder addCheckBox(NotificationCheckBox checkBox) {
		if (checkBoxes == null)
			checkBoxes = new ArrayList<NotificationCheckBox>();
		checkBoxes.add(checkBox);
		return this;
	}

	public NotificationBuilder addMessage(NotificationMessage message) {
		if (messages == null)
			messages = new LinkedList<NotificationMessage>();
		messages.add(message);
		return this;
	}

	public NotificationCategory getNotificationCategory() {
		return category;
	}

	public NotificationBuilder setCancelable(boolean cancellable) {
		this.cancelable = cancellable;
		return this;
	}

	public NotificationBuilder setContentIntent(PendingIntent myPendingIntent) {
		this.pendingIntent = myPendingIntent;
		return this;
	}

	public NotificationBuilder setIcon(NotificationIcon icon) {
		this.icon = icon;
		return this;
	}

	public NotificationBuilder setNotificationCategory(NotificationCategory category) {
		this.category = category;
		return this;
	}

	public NotificationBuilder setPriority(NotificationPriority priority) {
		this.priority = priority;
		return this;
	}

	public NotificationBuilder setStatusBarNotificationId(int id) {
		statusBarId = id;
		return this;
	}

	/**
	 * Stored as given, in seconds; an unset timeout reads as zero.
	 */
	public NotificationBuilder setTimeout(int seconds) {
		timeout = seconds;
		return this;
	}

	public NotificationBuilder setTitle(TextItem title) {
		this.title = title;
		return this;
	}

	List<NotificationButton> getButtons() {
		return copyList(buttons);
	}

	List<NotificationCheckBox> getCheckBoxes() {
		return copyList(checkBoxes);
	}

	PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	NotificationId getNotificationId() {
		return notificationId;
	}

	NotificationIcon getIcon() {
		return icon;
	}

	List<NotificationMessage> getMessages() {
		return copyList(messages);
	}

	NotificationPriority getPriority() {
		// Reading also stores Normal into the field when none was set, so later reads return the
		// same value.
		if (priority == null)
			priority = NotificationPriority.Normal;
		return priority;
	}

	public int getStatusBarNotificationId() {
		return statusBarId;
	}

	int getTimeout() {
		return timeout;
	}

	String getTitle() {
		// Returns null when no title was set, otherwise the item's current text.
		return title == null ? null : title.getText();
	}

	NotificationStyle getStyle() {
		return style;
	}

	boolean isCancelable() {
		return cancelable;
	}

	/**
	 * Always returns a new ArrayList, empty for a null list; the items themselves are shared with
	 * the builder.
	 */
	private <T> List<T> copyList(List<T> list) {
		List<T> copy = new ArrayList<T>();
		if (list != null)
			copy.addAll(list);
		return copy;
	}
	/**
	 * Package-private; the resources stored here are used only by attachContext.
	 */
	NotificationBuilder setContext(NotificationResources context) {
		this.context = context;
		return this;
	}

	void attachContext() {
		if (context != null) {
			// Gathers buttons, check boxes, messages and then title into one list and resolves
			// each once; call it after all items are added, because items added later stay
			// unresolved.
			ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();
			if (buttons != null)
				items.addAll(buttons);
			if (checkBoxes != null)
				items.addAll(checkBoxes);
			if (messages != null)
				items.addAll(messages);
			if (title != null)
				items.add(title);
			for (ResourceItem item : items) {
				item.resolve(context);
			}
		}
	}
}
