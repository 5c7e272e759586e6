package com.norlabex.common.sip;

/**
 * A presence event: the status a user has changed to.
 */
public class PresenceEvent implements ISIPEvent
{
	private static final long serialVersionUID = 1L;

	private final String status;

	public PresenceEvent(String status)
	{
		this.status = status;
	}

	@Override
	public String getEventType()
	{
		return "presence";
	}

	@Override
	public String getValue()
	{
		return status;
	}
}
