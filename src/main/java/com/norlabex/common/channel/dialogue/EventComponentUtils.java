package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.EventComponent;

/**
 * Helpers for the events a form component raises.
 */
public class EventComponentUtils
{
	/**
	 * @return whether the component raises events of the type: type n is bit n - 1 of its events,
	 *         as for the events a form listens to
	 */
	public static boolean supportsEvent(EventComponent component, int eventType)
	{
		if (component == null || eventType < 1 || eventType > 64)
		{
			return false;
		}
		return (component.getEvents() & (1L << (eventType - 1))) != 0;
	}
}
