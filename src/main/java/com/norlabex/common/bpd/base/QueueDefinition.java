package com.norlabex.common.bpd.base;

/**
 * Definition element <code>QueueDefinition</code> of the business process model.
 */
public class QueueDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private String queueName;

	public String getQueueName()
	{
		return queueName;
	}
}
