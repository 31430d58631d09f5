package com.fendaTro.OpenMobile.Ui.fragments;

import android.view.View;

/*
	 * Listener attached with internal vpn icon of the network view
	 * reports the action to activity
	 */
class VpnImageClickHandler implements View.OnClickListener {

    final StatusPaneFragment fragment;

    VpnImageClickHandler(StatusPaneFragment parent) {
        super();
        fragment = parent;
    }

    @Override
    public void onClick(View v) {
        // vpnListener is read at click time and is null after onDestroyView.
        fragment.vpnListener.onVpnImageClicked();
    }


}
