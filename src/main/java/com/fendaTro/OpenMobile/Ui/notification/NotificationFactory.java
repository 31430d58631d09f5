/*
 * Maps a builder's style to the view that displays it. The four dialog styles become
 * NotificationDialogFragment instances that receive the builder through setNotification. Toast and
 * the two status bar styles wrap the builder in their constructors instead. The processor calls
 * this once for each notification it tries to show.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class NotificationFactory {
	public static NotificationView createNotification(NotificationBuilder notification) {

		NotificationView view = null;
		// Switching on a null style throws NullPointerException, so every builder needs a style
		// from its constructor.
		switch (notification.getStyle()) {
		case AgreementDialog:
			view = createAgreementDialog(notification);
			break;
		case AgreementDialogSimple:
			view = createSimpleAgreementDialog(notification);
			break;
		case Dialog:
			view = createBasicDialog(notification);
			break;
		case DialogWithDonotAskAgain:
			view = createDoNotAskAgainDialog(notification);
			break;
		case RichStatusBarNotification:
			view = createRichStatusBarNotification(notification);
			break;
		case StatusBarNotification:
			view = createStatusBarNotification(notification);
			break;
		case Toast:
			view = createToastNotification(notification);
			break;
		// Every current NotificationStyle value has a case, so this branch is reached only by a
		// style added without a mapping, and the result is then null.
		default:
			break;

		}
		return view;
	}
	private static NotificationView createAgreementDialog(NotificationBuilder notification) {
		NotificationDialogFragment fragment = new AgreementDialog();
		fragment.setNotification(notification);
		return fragment;
	}
	
	private static NotificationView createSimpleAgreementDialog(NotificationBuilder notification) {
		NotificationDialogFragment fragment = new SimpleAgreementDialog();
		fragment.setNotification(notification);
		return fragment;
	}
	
	private static NotificationView createBasicDialog(NotificationBuilder notification) {
		NotificationDialogFragment fragment = new NotificationDialogFragment();
		fragment.setNotification(notification);
		return fragment;
	}
	
	private static NotificationView createDoNotAskAgainDialog(NotificationBuilder notification) {
		NotificationDialogFragment fragment = new DoNotAskAgainDialog();
		fragment.setNotification(notification);
		return fragment;
	}
	
	private static NotificationView createToastNotification(NotificationBuilder notification) {
		ToastNotifier toast = new ToastNotifier(notification);
		return toast;
	}

	static NotificationView createStatusBarNotification(NotificationBuilder notification) {
		return new StatusBarNotifier(notification);
	}

	static NotificationView createRichStatusBarNotification(NotificationBuilder notification) {
		return new RichStatusBarNotifier(notification);
	}

}
