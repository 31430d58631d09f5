/*
 * Makes the back key dismiss the session-limit dialog and finish the activity, consuming the key;
 * other keys return false for default handling. The key action is not checked, so the back
 * key-down already triggers it.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionKeyListener implements DialogInterface.OnKeyListener
{
    final SessionLimitActivity activity;

    SessionKeyListener(final SessionLimitActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (activity.dialog != null)
            {
                activity.dialog.dismiss();
            }
            activity.finish();
            return true;
        }
        return false;
    }
}
