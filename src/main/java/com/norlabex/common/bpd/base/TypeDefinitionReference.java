package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TypeDefinitionReference</code> of the business process model.
 */
public class TypeDefinitionReference extends ReferenceByScope
{
	private boolean initialised;
	private String referenceableType;

	public boolean getInitialised()
	{
		return initialised;
	}

	public String getReferenceableType()
	{
		return referenceableType;
	}

	/**
	 * Prepares the reference for use after it was changed; it keeps nothing derived.
	 */
	public void initialise()
	{
	}

	public void setInitialised(boolean value)
	{
		this.initialised = value;
	}
}
