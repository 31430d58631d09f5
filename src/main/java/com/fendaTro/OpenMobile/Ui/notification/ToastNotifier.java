/*
 * Shows a notification as a toast, only while the app is in the foreground and NotificationChecker
 * allows the category. show keeps the listener and posts a ToastShower to the main looper. The
 * listener is later called by either dismiss or the ToastDismisser timeout.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.os.Handler;
import android.widget.Toast;

import app.common.lifecycle.ActivityVisibility;

import com.fendaTro.OpenMobile.App;

class ToastNotifier implements NotificationView {
  
	 NotificationBuilder source = null;
	 Toast toast = null;
	 DismissListener listener = null;
  
	 ToastNotifier(NotificationBuilder source) {
       this.source = source;
	 }
  
	 /**
	  * Called both by dismiss and by the timeout; the listener is notified only the first time.
	  */
	 final void notifyDismissed() {
       DismissListener l;
       synchronized (this) { l = listener; listener = null; }
       if (l != null)
       l.onNotificationDismissed(null);
  }

  @Override
  public boolean canDiscard() {
    return true;
  }

  @Override
  public boolean canShow() {

    return NotificationChecker.canShow(source.getNotificationCategory()) && ActivityVisibility.isAppInForeground();

  }

  @Override
  public void dismiss() {
    // toast stays null until ToastShower has run, so an early dismiss only notifies.
    if (toast != null) toast.cancel();
    notifyDismissed();
  }


   public void show(DismissListener listener) {
       // show the toast on the main thread
       this.listener = listener;
       Handler main = new Handler(App.getContext().getMainLooper());
       main.post(new ToastShower(this, main));
   }
  
 }
