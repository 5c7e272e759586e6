package com.norlabex.common.auto;

import com.norlabex.pk.ecmas.common.IEcmascriptType;

public class EventProcedureDescriptor
{
	private String javaScript;
	private String name;
	private String source;

	public String getEventType()
	{
		return null;
	}

	public String getJavaScript()
	{
		return javaScript;
	}

	public String getName()
	{
		return name;
	}

	public String getSource()
	{
		return source;
	}

	public void setJavaScript(String javaScript)
	{
		this.javaScript = javaScript;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public IEcmascriptType setSource(String arg0)
	{
		this.source = arg0;
	}
}

