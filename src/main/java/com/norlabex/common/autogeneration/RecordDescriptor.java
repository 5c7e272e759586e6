package com.norlabex.common.autogeneration;

import com.norlabex.common.auto.ICommonRecordDescriptor;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.RecordDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A record (or a process, whose fields are its parameters) that a form is generated for: its
 * name and its instance fields.
 */
public class RecordDescriptor implements ICommonRecordDescriptor
{
	private final RecordDefinition recordDefinition;

	public RecordDescriptor(RecordDefinition recordDefinition)
	{
		this.recordDefinition = recordDefinition;
	}

	public RecordDefinition getRecordDefinition()
	{
		return recordDefinition;
	}

	public String getName()
	{
		return recordDefinition.getName();
	}

	/**
	 * @return a FieldDescriptor for each instance field, in order
	 */
	public List getFields()
	{
		List fields = new ArrayList();
		FieldDefinition[] definitions = recordDefinition.getInstanceFields() == null ? null : recordDefinition.getInstanceFields().getFields();
		for (int i = 0; definitions != null && i < definitions.length; i++)
		{
			fields.add(new FieldDescriptor(definitions[i]));
		}
		return fields;
	}

	/**
	 * @return false: a record stands for one object, not a list of them
	 */
	public boolean isList()
	{
		return false;
	}

	/**
	 * @return whether the record has no such field: a field it does not hold cannot be edited
	 */
	public boolean isReadOnly(String fieldName)
	{
		return recordDefinition.getInstanceFields() == null || recordDefinition.getInstanceFields().getFieldIndexByName(fieldName) < 0;
	}

	/**
	 * @return the field definition the reference names
	 */
	public FieldDefinition getDefinitionForReference(FieldDefinitionReference reference)
	{
		return reference.getFieldDefinition();
	}
}
