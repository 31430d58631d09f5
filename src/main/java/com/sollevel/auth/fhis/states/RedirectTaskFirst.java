/*
 * Runnable that passes its owner's stored error code to the owner's state startTestAmIOn.
 */
package com.sollevel.auth.fhis.states;

class RedirectTaskFirst implements Runnable 
{
	final AmIOnCallback owner;
	
	RedirectTaskFirst(AmIOnCallback owner_) { 
		owner = owner_;
	}
	
	public void run() { 
		owner.state.startTestAmIOn(owner.errorCode);
	}
}
