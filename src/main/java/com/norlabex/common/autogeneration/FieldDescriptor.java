package com.norlabex.common.autogeneration;

import com.norlabex.common.auto.ICommonFieldDescriptor;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FormField;

public class FieldDescriptor
{
	public FieldDescriptor(FieldDefinition arg0)
	{
	}

	public FieldDescriptor(FormField arg0)
	{
	}

	public ICommonFieldDescriptor getFieldDefinition()
	{
		return null;
	}

	public String getName()
	{
		return null;
	}

	public String getType()
	{
		return null;
	}

	public boolean isList()
	{
		return false;
	}
}

