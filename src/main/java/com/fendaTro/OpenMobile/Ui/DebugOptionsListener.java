/*
 * Turns the checked state of a three-item multi-choice debug dialog into feature-flag switches for
 * disabling DNS, REST or the cache.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import com.fendaTro.OpenMobile.FeatureFlags;

class DebugOptionsListener implements DialogInterface.OnMultiChoiceClickListener
{

    final DebugActivity activity;

    DebugOptionsListener(final DebugActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        // The index is the item's position in the dialog list, so the cases depend on that order;
        // other indices are ignored.
        switch(which)
        {
            case 0:
                FeatureFlags.setDNSDisabled(isChecked);
                break;
            case 1:
                FeatureFlags.setRestDisabled(isChecked);
                break;
            case 2:
                FeatureFlags.setCacheDisabled(isChecked);
                break;
        }
    }
}
