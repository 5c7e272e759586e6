/*
 * Describes a custom component by its type name, its properties and the events it allows; the
 * converter fills both arrays from child elements, and addAllowedEvent appends afterwards.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CustomComponent</code> of the business process model.
 */
public class CustomComponent extends DataComponent
{
	private EventDefinitionReference[] allowedEvents;
	private CustomComponentProperty[] customPropertys;
	private String customType;

	/**
	 * Copies into an array one longer and puts the value last: from null the array gets length 1,
	 * and from three entries it gets length 4 with the value at index 3.
	 */
	public void addAllowedEvent(EventDefinitionReference value)
	{
		EventDefinitionReference[] grown = new EventDefinitionReference[allowedEvents == null ? 1 : allowedEvents.length + 1];
		if (allowedEvents != null)
		{
			System.arraycopy(allowedEvents, 0, grown, 0, allowedEvents.length);
		}
		grown[grown.length - 1] = value;
		allowedEvents = grown;
	}

	public EventDefinitionReference[] getAllowedEvents()
	{
		return allowedEvents;
	}

	public CustomComponentProperty[] getCustomPropertys()
	{
		return customPropertys;
	}

	public String getCustomType()
	{
		return customType;
	}

	public void setCustomType(String value)
	{
		this.customType = value;
	}
}
