/*
 * Shows notifier messages as cancelable AlertDialogs. Each makeText overload takes either a string
 * resource or plain text, builds and shows a dialog at once, and returns this for chaining.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.content.Context;

/**
* Alert dialog impl of {@link BaseNotifier}
**/
class AlertDialogToast extends BaseNotifier {

    /**
     * Replaced on every makeText call, so only the latest dialog stays referenced.
     */
    private AlertDialog.Builder theBuilder;
    private AlertDialog theDialog;


    @Override
    public BaseNotifier makeText(Context context, int string, int duration) {

            theBuilder = new AlertDialog.Builder(context);
            theBuilder.setMessage(string);
            theDialog = theBuilder.create();
            theDialog.setCancelable(true);
            theDialog.show();
            return this;

    }

    /**
     * Empty because makeText has already shown the dialog, so a chained show() adds nothing.
     */
    @Override
    public void show() {

    }

    @Override
   public BaseNotifier makeText(Context context, String string, int duration) {

            theBuilder = new AlertDialog.Builder(context);
            theBuilder.setMessage(string);
            theDialog = theBuilder.create();
            theDialog.setCancelable(true);
            theDialog.show();
            return this;

    }
}
