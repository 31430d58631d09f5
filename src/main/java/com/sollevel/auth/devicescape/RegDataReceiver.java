/*
 * Receives the registration-data broadcast sent by DSHelper.retrieveRegData and passes its extras
 * to the DsRegistrar given at construction.
 */
package com.sollevel.auth.devicescape;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevel.jsonlog.logger.JsonLogger;

class RegDataReceiver extends BroadcastReceiver{
	
	final DsRegistrar registrar;
    RegDataReceiver(DsRegistrar registrar){
    	this.registrar = registrar;
    }
    /** Called when the BroadcastReceiver is receiving an Intent broadcast. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        JsonLogger.i(DsRegistrar.TAG, new Object[]{"onReceive: " + intent.getAction()});
        
        if (intentAction.equals("com.fendaTro.intent.DSRegData_Available")) {
            Bundle bundle = intent.getExtras();
            // The bundle is stored before the signal, so whatever the signal wakes finds the data
            // already set; other actions are ignored.
            registrar.dsRegBundle = bundle;
            registrar.signalDataAvailable();
            JsonLogger.i(DsRegistrar.TAG, 
                    new Object[]{"response bundle received"});
        } 
    }
}
