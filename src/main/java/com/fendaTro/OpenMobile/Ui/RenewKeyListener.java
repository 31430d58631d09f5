/*
 * Renews the Themis key when its dialog button is clicked, fetching the key-exchanger singleton
 * with the application context; the dialog and button index are ignored.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import com.fendaTro.OpenMobile.App;

import app.themis.ThemisEcdhKeyExchanger;

class RenewKeyListener implements DialogInterface.OnClickListener
{
    final DebugActivity activity;

    RenewKeyListener(final DebugActivity debugActivity)
    {
        this.activity = debugActivity;
    }

    public void onClick(final DialogInterface arg0, final int arg1)
    {
        final ThemisEcdhKeyExchanger exchanger = ThemisEcdhKeyExchanger.getInstance(App.getContext());
        exchanger.renewThemisKey();
    }
}
