/*
 * Extends an interface definition with two separate signature sets, one for instance verbs and one
 * for static verbs, both read-only here.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EntityInterfaceDefinition</code> of the business process model.
 */
public class EntityInterfaceDefinition extends InterfaceDefinition
{
	private InstanceVerbSignatures instanceVerbs;
	private StaticVerbSignatures staticVerbs;

	public InstanceVerbSignatures getInstanceVerbs()
	{
		return instanceVerbs;
	}

	public StaticVerbSignatures getStaticVerbs()
	{
		return staticVerbs;
	}
}
