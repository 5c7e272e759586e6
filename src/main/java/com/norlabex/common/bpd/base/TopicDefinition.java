package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicDefinition</code> of the business process model.
 */
public class TopicDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private String topicName;

	public String getTopicName()
	{
		return topicName;
	}
}
