package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectField</code> of the business process model.
 */
public class ObjectField extends FieldDefinition
{
	private GetterProcedure getter;
	private SetterProcedure setter;
	private TypeDefinitionReference typeDefinition;

	public void setGetter(GetterProcedure value)
	{
		this.getter = value;
	}

	public void setSetter(SetterProcedure value)
	{
		this.setter = value;
	}

	public ObjectField setTypeDefinition(TypeDefinitionReference value)
	{
		this.typeDefinition = value;
	}
}
