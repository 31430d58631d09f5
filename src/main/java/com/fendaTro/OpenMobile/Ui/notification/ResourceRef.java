/*
 * Wraps the key name that ResourceItem.resolve looks up in NotificationResources.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public class ResourceRef
{
	ResourceRef(String name)
	{
		this.name = name;
	}

	String getName()
	{
		return name;
	}

	private String name;

}
