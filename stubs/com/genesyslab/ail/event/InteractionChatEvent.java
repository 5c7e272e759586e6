// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.event;

import com.genesyslab.ail.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface InteractionChatEvent
{
	public InteractionChatEvent.EventType getEventType();
	public InteractionChat getInteractionChat();
	public ChatParty getParty();
	public String getText();
	public static class EventType implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<EventType> VALUES = new java.util.ArrayList<EventType>();
		public static final EventType PARTY_REMOVED = new EventType(1, "PARTY_REMOVED");
		public static final EventType NEW_MESSAGE = new EventType(3, "NEW_MESSAGE");
		private final int value;
		private final String name;
		private EventType(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
