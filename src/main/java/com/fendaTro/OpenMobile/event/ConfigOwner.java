package com.fendaTro.OpenMobile.event;

/**
 * Enumeration of all configuration owners
 */
public enum ConfigOwner
{
	/**
	 * When groups are merged, priority runs highest first: Customer, then Partner, then iPass.
	 */
	iPass,
		
	Customer,
	
	Partner
}
