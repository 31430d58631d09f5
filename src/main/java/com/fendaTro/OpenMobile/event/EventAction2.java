package com.fendaTro.OpenMobile.event;

/**
 * Interface for executing queued actions. If isSynchronous() returns
 * true, then the queue blocks until one of the following happen:
 * 
 *  - A call to execute() returns true. This is equivalent to synchronous
 *    behavior.
 *  - A call to execute() returns false and an executioner notifies their 
 *    callback.
 * 
 */
public interface EventAction2
{
	/**
	 * Execute the action.
	 * 
	 * @return True if the action has completed; false if the queue should
	 *         wait for the callback
	 */
	boolean execute(ActionCallback callback);

	/**
	 * Whether an action has been aborted or not
	 */
	boolean isAborted();
	
	/**
	 * Whether the queue runs the action on its own thread and waits for it
	 * to complete, rather than launching it in a different thread.
	 */
	boolean isSynchronous();
}
