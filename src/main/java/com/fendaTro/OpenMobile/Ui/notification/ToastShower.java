/*
 * Runs on the main thread to show the first message as a long toast and to schedule a
 * ToastDismisser after the builder's timeout.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.fendaTro.OpenMobile.App;

import java.util.List;

class ToastShower implements Runnable{
   final ToastNotifier notifier;
   final Handler handler;

   ToastShower(ToastNotifier notifier, Handler handler) {
       this.notifier = notifier;
       this.handler = handler;
   }

   @SuppressWarnings("deprecation")
   public void run() {
       notifier.source.attachContext();

       String notificationText = "";
       List<NotificationMessage> messages = this.notifier.source.getMessages();
       if(messages.size() > 0)
       {
	       NotificationMessage message = messages.get(0);
  			notificationText = message.getText();
       }
       // The dismissal is driven by the timeout, which is given in seconds.
	Context context = App.getContext();

       int duration = notifier.source.getTimeout();
       notifier.toast = Toast.makeText(context, notificationText, Toast.LENGTH_LONG);
       notifier.toast.show();
       // The timeout is in seconds, so 5 becomes 5000 ms; the toast's own display time is fixed by
       // LENGTH_LONG and does not follow the timeout.
       handler.postDelayed(new ToastDismisser(this), duration*1000);
   }
}
