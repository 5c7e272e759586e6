/*
 * Describes an interface type as four signature groups: class fields, class procedures, instance
 * fields and instance procedures. Each group is held in its own container and returned as is by a
 * getter. The class extends the implementation package's ObjectDefinition and implements
 * IInterfaceDefinition.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IInterfaceDefinition;

/**
 * Definition element <code>InterfaceDefinition</code> of the business process model.
 */
public class InterfaceDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition implements IInterfaceDefinition
{
	private ClassFieldSignatures classFieldSignatures;
	private ClassProcedureSignatures classProcedureSignatures;
	private InstanceFieldSignatures instanceFieldSignatures;
	private InstanceProcedureSignatures instanceProcedureSignatures;

	public ClassFieldSignatures getClassFieldSignatures()
	{
		return classFieldSignatures;
	}

	public ClassProcedureSignatures getClassProcedureSignatures()
	{
		return classProcedureSignatures;
	}

	public InstanceFieldSignatures getInstanceFieldSignatures()
	{
		return instanceFieldSignatures;
	}

	public InstanceProcedureSignatures getInstanceProcedureSignatures()
	{
		return instanceProcedureSignatures;
	}
}
