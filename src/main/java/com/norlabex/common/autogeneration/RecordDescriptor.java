package com.norlabex.common.autogeneration;

import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.XMLObjectDefinition;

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

	public ObjectDefinition getRecordDefinition()
	{
		return null;
	}
}
