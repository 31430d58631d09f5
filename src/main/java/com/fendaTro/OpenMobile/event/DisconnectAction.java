/*
 * Configured action that disconnects through ConnectionUtil and returns true, reporting completion
 * at once so the queue never waits for a callback.
 */
package com.fendaTro.OpenMobile.event;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;

final class DisconnectAction extends EventAction
{
	public DisconnectAction(String name, ActionScope scope, ConfigOwner type, boolean isAborted)
	{
		super(name, scope, type, isAborted);
	}
	
	@Override
	public boolean execute(ActionCallback callback)
	{
		ConnectionUtil.disconnect();
		return true;
	}
}
