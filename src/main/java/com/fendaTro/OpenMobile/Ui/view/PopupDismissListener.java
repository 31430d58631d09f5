package com.fendaTro.OpenMobile.Ui.view;

import android.widget.PopupWindow;

import app.core.events.EventBus;

import com.sollevel.events.OMNetworkIconClickEvent;

/**
 * Class that listens to dismissal of the pop-up--it broadcasts that
 * the network icon pop-up is down.
 * 
 */
class PopupDismissListener implements PopupWindow.OnDismissListener
{
	final NetworkFrameLayout frame;
	
	PopupDismissListener(NetworkFrameLayout frame)
	{
		this.frame = frame;
	}

	/**
	 * Broadcast on every dismissal, whichever path closed the pop-up.
	 */
	@Override
	public void onDismiss() {
		EventBus.getInstance().broadcast(new OMNetworkIconClickEvent(false));
	}
}
