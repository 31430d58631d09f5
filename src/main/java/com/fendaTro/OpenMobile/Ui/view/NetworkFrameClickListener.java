package com.fendaTro.OpenMobile.Ui.view;

import android.view.View;

/**
 * Class that listens to clicks on the frame--it just tells the frame to
 * take down its pop-up if it's up.
 * 
 */
class NetworkFrameClickListener implements View.OnClickListener
{
	final NetworkFrameLayout frame;
	
	NetworkFrameClickListener(NetworkFrameLayout frame)
	{
		this.frame = frame;
	}

	/**
	 * Every click on the frame is forwarded to dismissPopup.
	 */
	@Override
	public void onClick(View v) {
		frame.dismissPopup();
	}
}
