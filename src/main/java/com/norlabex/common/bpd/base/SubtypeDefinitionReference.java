/*
 * Points to a subtype definition and can chain to a further SubtypeDefinitionReference. The
 * getters return the stored values only and follow no chain.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SubtypeDefinitionReference</code> of the business process model.
 */
public class SubtypeDefinitionReference extends TypeDefinitionReference
{
	private SubtypeDefinitionReference subtype;
	private SubtypeDefinition subtypeDefinition;

	public SubtypeDefinitionReference getSubtype()
	{
		return subtype;
	}

	public SubtypeDefinition getSubtypeDefinition()
	{
		return subtypeDefinition;
	}
}
