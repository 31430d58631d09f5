/*
 * Refreshes the debug activity's information when the attached view is long-pressed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

@SuppressWarnings("unused")
class DebugLongClickListener implements View.OnLongClickListener
{
    final DebugActivity activity;

    DebugLongClickListener(DebugActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        activity.refreshDebugInfo();

        // Returning false reports the long press as not consumed.
        return false;
    }
}
