package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;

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
	 * Prepares the reference for use after it was changed. It is resolved when it is used, so
	 * nothing is derived in advance.
	 * @throws InitialisationException never for a plain reference
	 */
	public void initialise() throws InitialisationException
	{
	}

	public void setInitialised(boolean value)
	{
		this.initialised = value;
	}
}
