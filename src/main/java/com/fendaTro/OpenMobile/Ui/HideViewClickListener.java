/*
 * Hides the networks activity's status layout on click; GONE also removes the space it took up.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

class HideViewClickListener implements View.OnClickListener{
    final NetworksActivity activity;

    HideViewClickListener(NetworksActivity na){
        activity=na;
    }
    @Override
    public void onClick(View v) {
        activity.statusLayout.setVisibility(View.GONE);
    }
}
