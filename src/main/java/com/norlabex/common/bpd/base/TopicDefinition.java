package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicDefinition</code> of the business process model.
 */
public class TopicDefinition extends TypeDefinition
{
	private String connectionFactory;
	private String initialContextFactory;
	private String providerURL;
	private String topicName;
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

	public String getTopicName()
	{
		return topicName;
	}

	public int getType()
	{
		return type;
	}
}
