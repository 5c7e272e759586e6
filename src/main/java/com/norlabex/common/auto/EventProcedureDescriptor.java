package com.norlabex.common.auto;

/**
 * An event procedure of a generated form: its name, the component raising the event (its source),
 * the event and the script it runs.
 */
public class EventProcedureDescriptor
{
	private String name;
	private String source;
	private String eventType;
	private String javaScript;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getEventType()
	{
		return eventType;
	}

	public void setEventType(String eventType)
	{
		this.eventType = eventType;
	}

	public String getJavaScript()
	{
		return javaScript;
	}

	public void setJavaScript(String javaScript)
	{
		this.javaScript = javaScript;
	}
}
