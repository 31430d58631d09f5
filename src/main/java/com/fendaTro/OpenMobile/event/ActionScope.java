package com.fendaTro.OpenMobile.event;

/**
 * The scope of a lower-priority action decides whether a same-named higher-priority action removes
 * it.
 */
enum ActionScope
{
	/**
	 * Overridable by nothing 
	 */
	PRIVATE,
	/**
	 * Overridable only by Partner configuration
	 */
	PARTNER,
	/**
	 * Overridable by anything
	 */
	ANY
}
