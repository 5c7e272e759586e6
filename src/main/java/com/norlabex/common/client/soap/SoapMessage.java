package com.norlabex.common.client.soap;

import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class SoapMessage
{
	public SoapMessage(String arg0, String arg1)
	{
	}

	public Object getInstanceFields()
	{
		return null;
	}

	public String getSoapHeader()
	{
		return null;
	}

	public RecordDefinitionReference getSuperclass()
	{
		return null;
	}
}
