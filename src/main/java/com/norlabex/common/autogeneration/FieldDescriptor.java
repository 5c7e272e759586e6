package com.norlabex.common.autogeneration;

import com.norlabex.common.auto.ICommonFieldDescriptor;
import com.norlabex.common.auto.ICommonRecordDescriptor;
import com.norlabex.common.bpd.base.ArrayField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * A field that a form is generated for. Its type is the kind of its definition (BooleanField,
 * DateField, StringField...); an object field also describes the record it holds.
 */
public class FieldDescriptor implements ICommonFieldDescriptor
{
	private final FieldDefinition fieldDefinition;

	public FieldDescriptor(FieldDefinition fieldDefinition)
	{
		this.fieldDefinition = fieldDefinition;
	}

	public FieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}

	public String getName()
	{
		return fieldDefinition.getName();
	}

	public String getType()
	{
		return fieldDefinition.getClass().getSimpleName();
	}

	/**
	 * @return whether the field holds an object (or a list of them)
	 */
	public boolean isObject()
	{
		return fieldDefinition instanceof ObjectField || fieldDefinition instanceof ArrayField;
	}

	public boolean isList()
	{
		return fieldDefinition instanceof ArrayField;
	}

	/**
	 * @return the record an object field holds, or null
	 */
	public ICommonRecordDescriptor getRecordDescriptor()
	{
		if (!isObject() || fieldDefinition.getTypeDefinition() == null)
		{
			return null;
		}
		TypeDefinition type = fieldDefinition.getTypeDefinition().getTypeDefinition();
		if (!(type instanceof RecordDefinition))
		{
			return null;
		}
		final boolean list = isList();
		return new RecordDescriptor((RecordDefinition) type)
		{
			public boolean isList()
			{
				return list;
			}
		};
	}
}
