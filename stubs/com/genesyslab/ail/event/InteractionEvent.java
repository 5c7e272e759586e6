// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.event;

import com.genesyslab.ail.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface InteractionEvent extends ObjectEvent
{
	public Dn getDn();
	public InteractionEvent.EventReason getEventReason();
	public Map getExtensions();
	public Interaction getInteraction();
	public Interaction.Status getStatus();
	public boolean isStatusChanged();
	public static class EventReason implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<EventReason> VALUES = new java.util.ArrayList<EventReason>();
		public static final EventReason ABANDONED = new EventReason(1, "ABANDONED");
		public static final EventReason RELEASED = new EventReason(2, "RELEASED");
		public static final EventReason HELD = new EventReason(4, "HELD");
		public static final EventReason DIALING = new EventReason(6, "DIALING");
		public static final EventReason ESTABLISHED = new EventReason(55, "ESTABLISHED");
		public static final EventReason RETRIEVED = new EventReason(56, "RETRIEVED");
		private final int value;
		private final String name;
		private EventReason(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
