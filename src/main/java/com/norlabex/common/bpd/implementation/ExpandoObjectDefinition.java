package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.FieldDefinition;

/**
 * Definition element <code>ExpandoObjectDefinition</code> of the business process model.
 */
public class ExpandoObjectDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{

	public ExpandoObjectDefinition()
	{
	}

	/**
	 * Copies a definition and adds fields to its instance fields.
	 * @param definition the definition scripts declared
	 * @param expandoFields the fields added at run time
	 */
	public ExpandoObjectDefinition(com.norlabex.common.bpd.base.ObjectDefinition definition, FieldDefinition[] expandoFields)
	{
		copyFrom(definition);
		InstanceFields fields = new InstanceFields();
		FieldDefinition[] declared = definition.getInstanceFields() == null ? null : definition.getInstanceFields().getFields();
		if (declared != null)
		{
			for (int i = 0; i < declared.length; i++)
			{
				fields.addField(declared[i]);
			}
		}
		for (int i = 0; i < expandoFields.length; i++)
		{
			fields.addField(expandoFields[i]);
		}
		setInstanceFields(fields);
	}
}
