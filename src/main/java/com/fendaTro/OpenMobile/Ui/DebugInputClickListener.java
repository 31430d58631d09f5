/*
 * Hands the current text of the debug activity's search field to its log analyzer whenever the
 * attached view is clicked.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

@SuppressWarnings("unused")
class DebugInputClickListener implements View.OnClickListener
{
    final DebugActivity activity;

    DebugInputClickListener(DebugActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The text is read when the click happens, so edits made after the listener was attached
        // are included.
        activity.runLogAnalyzer(activity.searchText.getEditableText().toString());
    }
}
