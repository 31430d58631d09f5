package com.sollevel.auth.fhis.payloads;

import com.sollevel.statemachine.Payload;

public class ErrorPayload extends Payload 
{

	private int errorCode;

	/**
	 * Default constructor, using the default error code of -1.
	 */
	public ErrorPayload()
	{
		this.errorCode = -1;
	}
	
	/**
	 * Constructor that takes an error code
	 * 
	 * @param errorCode
	 */
	public ErrorPayload(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	/**
	 * Returns -1 when the payload was built with the no-argument constructor.
	 */
	public int getmErrorCode() {
		return errorCode;
	}
}
