package com.norlabex.common.auto;

import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;

public class CommonObjectViewDescriptor
{
	public int commonProperties;
	public int recordDescriptor;
	private Object objectFieldName;
	private ObjectViewDescriptor parent;

	public void setObjectFieldName(Object objectFieldName)
	{
		this.objectFieldName = objectFieldName;
	}

	public void setParent(ObjectViewDescriptor parent)
	{
		this.parent = parent;
	}

	public void setRecordDescriptor(RecordDescriptor recordDescriptor)
	{
		this.recordDescriptor = recordDescriptor;
	}
}

