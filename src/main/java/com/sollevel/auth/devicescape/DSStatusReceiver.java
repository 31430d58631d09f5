/*
 * Receives the DS broadcasts that DSAuthenticator registers for and passes each one on to that
 * authenticator. A login result of 106 goes to notifyLoginResult along with its T&C text. Any
 * other login result first records the sequence extra and then goes through
 * notifyConnectionManager(int), which maps and records the code. A login-started broadcast only
 * records its sequence, and a logout broadcast sends a logout notification.
 */
package com.sollevel.auth.devicescape;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.jsonlog.logger.JsonLogger;

class DSStatusReceiver extends BroadcastReceiver
{
    final DSAuthenticator authenticator;

    DSStatusReceiver(DSAuthenticator authenticator) {
        super();
        this.authenticator = authenticator;
    }

    private void handleSequenceExtra(Intent intent)
    {
        // The default of -1 applies when the extra is absent; the check below skips both that
        // default and zero, so a sequence of 7 is recorded as "7".
        long sequence = intent.getLongExtra("sequence", -1);
        JsonLogger.i(DSAuthenticator.LOG_TAG, new Object[]{"EXTRA_HOTSPOTLOGIN_SEQUENCE: " + sequence});
        if (sequence > 0) {
            String sequenceNumber = String.valueOf(sequence);
            authenticator.recordLoginSequence(sequenceNumber);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        JsonLogger.i(DSAuthenticator.LOG_TAG, new Object[]{"onReceive: ", intent.getAction()});
        if (action.equals("com.fendaTro.intent.DSLoginStatus")) {
            // A missing result extra reads as 0, which notifyConnectionManager maps to the default
            // code 18001.
            int result = intent.getIntExtra("results", 0);
            // Log the result code
            JsonLogger.i(DSAuthenticator.LOG_TAG, new Object[]{"EXTRA_LOGIN_RESULT: " + result});
            if (result == 106) {// Result carries a terms and conditions message
                String tcMessage = intent.getStringExtra("tcmessage");
                // Log the T&C
                JsonLogger.i(DSAuthenticator.LOG_TAG, new Object[]{"EXTRA_TC_MESSAGE: " + tcMessage});
                authenticator.notifyLoginResult(result, tcMessage);
            } else { // All other status messages are handled by notifyConnectionManager
                handleSequenceExtra(intent);
                authenticator.notifyConnectionManager(result);
            }
        } else if (action.equals("com.fendaTro.intent.DSLogoutStatus")) {
            int result = intent.getIntExtra("results", 0);
            JsonLogger.i(DSAuthenticator.LOG_TAG, new Object[]{"EXTRA_LOGOUT_RESULT: " + result});
            authenticator.notifyLogoutResult(20);
        } else if (action.equals("com.fendaTro.intent.DS.login_started")) {
            handleSequenceExtra(intent);
        }
    }
}
