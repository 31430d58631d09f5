/*
 * Configured action that does nothing and returns true, reporting immediate completion without
 * using the callback.
 */
package com.fendaTro.OpenMobile.event;

final class NoOpAction extends EventAction
{
	public NoOpAction(String name, ActionScope scope, ConfigOwner type, boolean isAborted)
	{
		super(name, scope, type, isAborted);
	}
	
	@Override
	public boolean execute(ActionCallback callback)
	{
		return true;
	}
}
