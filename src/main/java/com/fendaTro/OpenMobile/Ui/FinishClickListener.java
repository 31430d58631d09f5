/*
 * Click listener that closes the coach screen activity it was given whenever its view is clicked.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final CoachScreenActivity activity;

    FinishClickListener(CoachScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
