package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ChildProcess</code> of the business process model.
 */
public class ChildProcess extends NavigationNode
{
	private String displayName;
	private ProcessDefinitionReference processDefinition;
	private boolean waitOnParent;
	/** The process runs apart from its session, in the asynchronous manager. */
	private boolean asynchronous;

	public String getDisplayName()
	{
		return displayName;
	}

	public ProcessDefinitionReference getProcessDefinition()
	{
		return processDefinition;
	}

	public boolean getAsynchronous()
	{
		return asynchronous;
	}

	public boolean getWaitOnParent()
	{
		return waitOnParent;
	}

	public void setProcessDefinition(ProcessDefinitionReference value)
	{
		this.processDefinition = value;
	}

	public void setWaitOnParent(boolean value)
	{
		this.waitOnParent = value;
	}
}
