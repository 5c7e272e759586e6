/*
 * Keeps a list of interface definition references that starts as null and grows by one entry per
 * addInterfaceDefinitions call. The count method reports 0 for the null list, while the indexed
 * getter and the array getter hand out the array itself.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ParentInterfaces</code> of the business process model.
 */
public class ParentInterfaces extends Definition
{
	private InterfaceDefinitionReference[] interfaceDefinitionss;

	public void addInterfaceDefinitions(InterfaceDefinitionReference value)
	{
		// Each add copies the old entries into an array one slot longer, so two adds on a fresh
		// object give lengths 1 and then 2, with the newest entry last.
		InterfaceDefinitionReference[] grown = new InterfaceDefinitionReference[interfaceDefinitionss == null ? 1 : interfaceDefinitionss.length + 1];
		if (interfaceDefinitionss != null)
		{
			System.arraycopy(interfaceDefinitionss, 0, grown, 0, interfaceDefinitionss.length);
		}
		grown[grown.length - 1] = value;
		interfaceDefinitionss = grown;
	}

	public InterfaceDefinitionReference getIInterfaceDefinitions(int index)
	{
		return interfaceDefinitionss[index];
	}

	public InterfaceDefinitionReference[] getInterfaceDefinitionss()
	{
		return interfaceDefinitionss;
	}

	public int getNumberInterfaceDefinitionss()
	{
		return interfaceDefinitionss == null ? 0 : interfaceDefinitionss.length;
	}
}
