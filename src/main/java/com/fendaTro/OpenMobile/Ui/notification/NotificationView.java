package com.fendaTro.OpenMobile.Ui.notification;

/**
 * The processor calls show only after canShow; canDiscard then chooses between dropping and
 * pending.
 */
interface NotificationView {
	boolean canShow();
	boolean canDiscard();
	void show(DismissListener listener);
	void dismiss();
}
