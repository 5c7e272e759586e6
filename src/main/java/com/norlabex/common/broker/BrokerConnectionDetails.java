package com.norlabex.common.broker;

import java.io.Serializable;

/**
 * Where a kernel session's broker is (settings BrokerConnection.brokerHost
 * and brokerPort) and the class name the session registers under
 * (BrokerConnection.className).
 */
public class BrokerConnectionDetails implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String brokerHost;
	private final String brokerPort;
	private final String className;

	public BrokerConnectionDetails(String brokerHost, String brokerPort, String className)
	{
		this.brokerHost = brokerHost;
		this.brokerPort = brokerPort;
		this.className = className;
	}

	public String getBrokerHost()
	{
		return brokerHost;
	}

	public String getBrokerPort()
	{
		return brokerPort;
	}

	public String getClassName()
	{
		return className;
	}

	@Override
	public String toString()
	{
		return className + "@" + brokerHost + ":" + brokerPort;
	}
}
