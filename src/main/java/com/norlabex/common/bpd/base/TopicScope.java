/*
 * Holds whether a topic scope is defined and a process logical URL. Only the flag has a setter, so
 * the URL keeps the value it was loaded with.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicScope</code> of the business process model.
 */
public class TopicScope extends Definition
{
	private boolean defineTopicScope;
	private String processLogicalUrl;

	public boolean getDefineTopicScope()
	{
		return defineTopicScope;
	}

	public String getProcessLogicalUrl()
	{
		return processLogicalUrl;
	}

	public void setDefineTopicScope(boolean value)
	{
		this.defineTopicScope = value;
	}
}
