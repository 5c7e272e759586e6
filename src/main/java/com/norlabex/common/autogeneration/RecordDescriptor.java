package com.norlabex.common.autogeneration;

import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;

public class RecordDescriptor
{
	public RecordDescriptor(RecordDefinition arg0)
	{
	}

	public RecordDescriptor(ProcessDefinition arg0)
	{
	}

	public RecordDescriptor(FormProcess arg0)
	{
	}

	public Object getDefinitionForReference(FieldDefinitionReference arg0)
	{
		return null;
	}

	public ObjectDefinition getRecordDefinition()
	{
		return null;
	}
}

