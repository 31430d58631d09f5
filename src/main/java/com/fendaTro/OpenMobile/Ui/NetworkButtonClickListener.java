/*
 * Routes a network-button click using the network type in the view's tag and the app's activation
 * state. Type 0 opens the whitelist dialog, and states 0 and 1 start WelcomeLauncher. Otherwise,
 * incorrect credentials or type 2 open the account screen for a result.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.view.View;

import app.policy.ActivationState;
import app.policy.ActiveProfileManager;

class NetworkButtonClickListener implements View.OnClickListener {

    final NetworksActivity activity;

    NetworkButtonClickListener(NetworksActivity na){
        activity = na;
    }

    @Override
    public void onClick(View v) {
        final int activatedState = ActivationState.getInstance(
                activity.getApplicationContext()).getAppActivatedState();
        // the view's tag holds the network type; an untagged view counts as 0
        int networkType = 0;
        Object o = v.getTag();
        if (o != null) {
            // Assumes the tag is an Integer.
            networkType = (int) o;
        }
        if (networkType == 0) {
            activity.showWhitelistDialog();
        }
        else if (activatedState == 1 || activatedState == 0) {
            new WelcomeLauncher().startActivity(activity);
        }
        else if (ActiveProfileManager.getInstance(activity.getApplicationContext()).areCredentialsIncorrect() ||
                networkType == 2) {
            // Example: type 1 with state 2 and correct credentials matches no branch, so the click
            // does nothing.
            Intent intent = new Intent(activity, AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 3);
        }

    }
}
