/*
 * A Bind carrying a data flow, a dynamic flag, a node name and a process name, each read and
 * written through plain accessors; dynamic defaults to false.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormHolderBind</code> of the business process model.
 */
public class FormHolderBind extends Bind
{
	private DataFlow dataFlow;
	private boolean dynamic;
	private String nodeName;
	private String process;

	public DataFlow getDataFlow()
	{
		return dataFlow;
	}

	public boolean getDynamic()
	{
		return dynamic;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public String getProcess()
	{
		return process;
	}

	public void setDataFlow(DataFlow value)
	{
		this.dataFlow = value;
	}

	public void setDynamic(boolean value)
	{
		this.dynamic = value;
	}

	public void setNodeName(String value)
	{
		this.nodeName = value;
	}

	public void setProcess(String value)
	{
		this.process = value;
	}
}
