/*
 * Sets or clears the session's processing-disabling-event flag around the handling of an AJAX
 * event. An event counts as disabling when one of its client event transports has a listed event
 * type, or a listed type whose component has flag bit 1 set. It also counts when one of its
 * command transports has one of two listed command IDs. The affirmation flag records that a
 * disabling command raised the flag.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.event.IEvent;

import javax.servlet.http.HttpSession;

public class AJAXDisablingEventUtil
{
	/**
	 * Non-AJAX events and sessions without a SessionState attribute are ignored.
	 */
	public static void setSessionStateProcessingDisablingEvent(boolean value, IEvent event, HttpSession session)
	{
		if (!(event instanceof AJAXEvent))
		{
			return;
		}

		ISessionState sessionState = (ISessionState) session.getAttribute("SessionState");
		if (sessionState == null)
		{
			return;
		}

		AJAXEvent ajaxEvent = (AJAXEvent) event;
		boolean disablingEvent = isDisablingEvent(ajaxEvent, sessionState);
		boolean disablingCommand = isDisablingCommand(ajaxEvent);

		if (disablingEvent || disablingCommand)
		{
			sessionState.setProcessingDisablingEvent(value);
		}

		// When clearing, the processing flag is also reset if an affirmation was shown, even for a
		// non-disabling event, and the affirmation flag is always cleared.
		if (value && disablingCommand)
		{
			sessionState.setAffirmationShowed(true);
		}
		else if (!value)
		{
			if (sessionState.isAffirmationShowed())
			{
				sessionState.setProcessingDisablingEvent(false);
			}

			sessionState.setAffirmationShowed(false);
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean isDisablingEvent(AJAXEvent event, ISessionState sessionState)
	{
		for (Transportable trans : event.getTransports())
		{
			if (trans instanceof CLIENT_EVENT_Transportable && isDisablingEvent((CLIENT_EVENT_Transportable) trans, sessionState))
			{
				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private static boolean isDisablingCommand(AJAXEvent event)
	{
		for (Transportable trans : event.getTransports())
		{

			if (trans instanceof COMMAND_Transportable && isDisablingCommand((COMMAND_Transportable) trans))
			{
				return true;
			}
		}

		return false;
	}

	private static boolean isDisablingEvent(CLIENT_EVENT_Transportable trans, ISessionState sessionState)
	{
		int eventType = trans.getEventType();

		switch (eventType)
		{
		case 4:
		case 6:
		case 16:
			return true;

		// If no component matches the parent and object IDs, the break leads to the final return
		// false.
		case 30: {
			// disabling only when the component has flag bit 1 set
			FormItemTransportable formItem = sessionState.getComponentWithID(trans.ParentID, trans.ObjectID);
			if (formItem != null)
			{
				int flags = formItem.getFlags();
				return (flags & 1) == 1;
			}
			break;
		}
		}

		return false;
	}

	private static boolean isDisablingCommand(COMMAND_Transportable trans)
	{
		int commandType = trans.getCommandID();
		return commandType == 131 ||
			commandType == 130;
	}
}
