package com.fendaTro.OpenMobile.Ui;

import android.content.Context;

/**
 * A toast notifier: makeText prepares the text, show shows it when canShow allows (always while
 * the app is in the foreground, by the notification category otherwise).
 */
public abstract class BaseToast extends BaseNotifier {

	@Override
	public abstract BaseToast makeText(Context context, int resId, int duration);

	@Override
	public abstract BaseToast makeText(Context context, String text, int duration);
}
