/*
 * Starts a connection to the given network when the prompt is confirmed, through
 * NetworksActivity.connectToNetwork. The which argument is not checked, so any button using this
 * listener connects.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;
import app.autoconnect.WifiNetwork;

class ConnectionPromptListener implements DialogInterface.OnClickListener
{
    final NetworksActivity activity;
    final WifiNetwork      connection;
    
    ConnectionPromptListener(NetworksActivity activity, WifiNetwork connection)
    {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger2.ui(NetworksActivity.TAG, "user OK'ed connection prompt");
        NetworksActivity.connectToNetwork(activity, connection);
    }
}
