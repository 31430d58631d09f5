/*
 * Reacts to the user's choice on a replace-profile notification raised from the About screen.
 * Accept opens ActivationActivity in replace-profile mode, Reject broadcasts an ABORTED
 * replace-profile event on the shared EventBus so its listeners learn the replacement was
 * cancelled, and any other button type does nothing.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;

import com.sollevel.events.OMReplaceProfileEvent;
import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

import app.core.events.EventBus;

class AboutReplaceProfileListener implements DismissListener {

    final AboutActivity activity;

    AboutReplaceProfileListener(AboutActivity a) {
        this.activity = a;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        switch (button.getType()) {
            case Accept: {
                Intent intent = new Intent(activity.getApplicationContext(), ActivationActivity.class);
                // If ActivationActivity is already running in the task, CLEAR_TOP closes the
                // activities above it and reuses it instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("finish", false);
                intent.putExtra("replace_profile", true);
                activity.startActivity(intent);
                break;
            }
            case Reject: {
                EventBus.getInstance().broadcast(new OMReplaceProfileEvent(OMReplaceProfileEvent.ReplaceProfileState.ABORTED));
                break;
            }
            default: {
                break;
            }
        }
    }
}
