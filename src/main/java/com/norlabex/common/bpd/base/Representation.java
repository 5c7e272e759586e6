/*
 * Type definition for a representation that holds a parameter string and a link to another
 * representation for the platform.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IRepresentation;

/**
 * Definition element <code>Representation</code> of the business process model.
 */
public class Representation extends TypeDefinition implements IRepresentation
{
	private String parameters;
	private Representation platformRepresentation;

	public String getParameters()
	{
		return parameters;
	}

	public Representation getPlatformRepresentation()
	{
		return platformRepresentation;
	}
}
