package com.fendaTro.OpenMobile.Ui.view;

import android.view.View;

import app.device.Logger2;

/**
 * Class that listens to clicks on the connect text--it tells the frame to
 * take down the pop-up and notifies its listener.
 * 
 */
class ConnectClickListener implements View.OnClickListener
{
	final NetworkFrameLayout frame;
	
	ConnectClickListener(NetworkFrameLayout frame)
	{
		this.frame = frame;
	}

	/**
	 * The pop-up is dismissed before the listener runs; without a listener only the dismissal
	 * happens.
	 */
	@Override
	public void onClick(View v) {
		Logger2.i("OM.NetworkFrameLayout", new Object[] { "clicked connect" });
		frame.dismissPopup();
		if (frame.networkConnectListener != null) {
			frame.networkConnectListener.onNetworkConnect(frame.networkInfo);
		}
	}
}
