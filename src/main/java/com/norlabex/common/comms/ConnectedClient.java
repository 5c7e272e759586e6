/*
 * Pairs a client identifier with the listener its responses go to; two instances count as the same
 * client when their identifiers are equal, whatever listener each holds, so sets and maps of
 * clients key on the identifier alone.
 */
package com.norlabex.common.comms;

import com.norlabex.common.comms.event.IEventListener;

import java.io.Serializable;

/**
 * A client connected to a session, with the listener that receives the session's responses.
 */
public class ConnectedClient implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final ConnectedClientIdentifier identifier;

	/**
	 * Transient, so a deserialized instance has a null listener until updateListener is called
	 * again.
	 */
	private transient IEventListener listener;

	public ConnectedClient(ConnectedClientIdentifier identifier)
	{
		this.identifier = identifier;
	}

	public ConnectedClientIdentifier getIdentifier()
	{
		return identifier;
	}

	public void updateListener(IEventListener listener)
	{
		this.listener = listener;
	}

	public IEventListener getListener()
	{
		return listener;
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof ConnectedClient) && identifier.equals(((ConnectedClient) obj).identifier);
	}

	@Override
	public int hashCode()
	{
		return identifier.hashCode();
	}
}
