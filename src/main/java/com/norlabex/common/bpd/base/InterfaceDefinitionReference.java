package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IInterfaceDefinition;

/**
 * Definition element <code>InterfaceDefinitionReference</code> of the business process model.
 */
public class InterfaceDefinitionReference extends TypeDefinitionReference
{
	private InterfaceDefinition interfaceDefinition;

	/**
	 * @return the interface this reference was resolved to, or null before it is resolved
	 */
	public IInterfaceDefinition getIInterfaceDefinition()
	{
		return (IInterfaceDefinition) object;
	}

	public InterfaceDefinition getInterfaceDefinition()
	{
		return interfaceDefinition;
	}
}
