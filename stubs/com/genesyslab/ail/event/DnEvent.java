// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.event;

import com.genesyslab.ail.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface DnEvent extends ObjectEvent
{
	public Dn getDn();
	public DnEvent.EventReason getEventReason();
	public Dn.Status getStatus();
	public Map getTEventReasons();
	public Dn.Workmode getWorkmode();
	public static class EventReason implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<EventReason> VALUES = new java.util.ArrayList<EventReason>();
		public static final EventReason STATUS_CHANGED = new EventReason(1, "STATUS_CHANGED");
		public static final EventReason LOGGED_IN = new EventReason(2, "LOGGED_IN");
		public static final EventReason INFO_CHANGED = new EventReason(3, "INFO_CHANGED");
		private final int value;
		private final String name;
		private EventReason(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
