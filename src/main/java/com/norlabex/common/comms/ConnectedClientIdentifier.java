package com.norlabex.common.comms;

import com.norlabex.common.channel.platform.IAgent;

import java.io.Serializable;

/**
 * Identifies a client connected to a session: the session ID and the agent it connects through.
 */
public class ConnectedClientIdentifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String sessionID;

	private final IAgent agent;

	public ConnectedClientIdentifier(String sessionID, IAgent agent)
	{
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
		return (sessionID == null ? other.sessionID == null : sessionID.equals(other.sessionID))
				&& (agent == null ? other.agent == null : agent.equals(other.agent));
	}

	@Override
	public int hashCode()
	{
		return (sessionID == null ? 0 : sessionID.hashCode()) * 31 + (agent == null ? 0 : agent.hashCode());
	}

	@Override
	public String toString()
	{
		return "ConnectedClientIdentifier[" + sessionID + ", " + agent + "]";
	}
}
