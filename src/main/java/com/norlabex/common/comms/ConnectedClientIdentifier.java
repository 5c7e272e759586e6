/*
 * A value object compared on three parts, where a null part matches only another null, so it can
 * key the clients of a session in hashed collections and be sent between processes.
 */
package com.norlabex.common.comms;

import com.norlabex.common.channel.platform.IAgent;

import java.io.Serializable;

/**
 * Identifies a client connected to a session: the session ID, the agent it connects through and,
 * where there is one, the SIP address of the connector it came through.
 */
public class ConnectedClientIdentifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String sessionID;

	private final IAgent agent;

	private final String connectorAddress;

	public ConnectedClientIdentifier(String sessionID, IAgent agent)
	{
		// Leaves the connector address null, so this identifier equals only others that also have
		// no connector address.
		this(null, sessionID, agent);
	}

	public ConnectedClientIdentifier(String connectorAddress, String sessionID, IAgent agent)
	{
		this.connectorAddress = connectorAddress;
		this.sessionID = sessionID;
		this.agent = agent;
	}


	public String getSessionID()
	{
		return sessionID;
	}

	public IAgent getAgent()
	{
		return agent;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ConnectedClientIdentifier))
		{
			return false;
		}
		ConnectedClientIdentifier other = (ConnectedClientIdentifier) obj;
		return (connectorAddress == null ? other.connectorAddress == null : connectorAddress.equals(other.connectorAddress))
				&& (sessionID == null ? other.sessionID == null : sessionID.equals(other.sessionID))
				&& (agent == null ? other.agent == null : agent.equals(other.agent));
	}

	@Override
	public int hashCode()
	{
		// Hashes only the session ID and the agent, each null counting as 0; with a null session
		// ID the hash is the agent's hash alone. Identifiers that differ only in connector address
		// share a hash yet stay unequal, so equal identifiers still always hash alike.
		return (sessionID == null ? 0 : sessionID.hashCode()) * 31 + (agent == null ? 0 : agent.hashCode());
	}

	@Override
	public String toString()
	{
		return "ConnectedClientIdentifier[" + connectorAddress + ", " + sessionID + ", " + agent + "]";
	}
}
