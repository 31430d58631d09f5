/*
 * Runs after the toast timeout and reports the dismissal through the shower's notifier.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class ToastDismisser implements Runnable{
    final ToastShower owner;

    ToastDismisser(ToastShower owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
   	 owner.notifier.notifyDismissed();
    }
   }
