package com.norlabex.common.bpd.base;

/**
 * Definition element <code>QueueDefinition</code> of the business process model.
 */
public class QueueDefinition extends TypeDefinition
{
	private String connectionFactory;
	private String initialContextFactory;
	private String providerURL;
	private String queueName;
	private int type;

	public String getConnectionFactory()
	{
		return connectionFactory;
	}

	public String getInitialContextFactory()
	{
		return initialContextFactory;
	}

	public String getProviderURL()
	{
		return providerURL;
	}

	public String getQueueName()
	{
		return queueName;
	}

	public int getType()
	{
		return type;
	}
}
