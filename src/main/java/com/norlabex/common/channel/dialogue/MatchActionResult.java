/*
 * Wraps the event a match action produced. The field is transient, so a deserialized result
 * returns null from getEvent.
 */
package com.norlabex.common.channel.dialogue;

import com.norlabex.pk.nav.EcmaEventWrapper;

import java.io.Serializable;

/**
 * The event a match action produced.
 */
public class MatchActionResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final transient EcmaEventWrapper event;

	public MatchActionResult(EcmaEventWrapper event)
	{
		this.event = event;
	}

	public EcmaEventWrapper getEvent()
	{
		return event;
	}
}
