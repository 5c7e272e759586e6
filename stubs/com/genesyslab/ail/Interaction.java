// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface Interaction
{
	public String getANI();
	public String getDNIS();
	public String getId();
	public Place getPlace();
	public Interaction.Status getStatus();
	public Boolean isConferenceOwner();
	public Boolean isIncoming();
	public static class Status implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Status> VALUES = new java.util.ArrayList<Status>();
		public static final Status IDLE = new Status(2, "IDLE");
		public static final Status DIALING = new Status(54, "DIALING");
		public static final Status TALKING = new Status(55, "TALKING");
		public static final Status RINGING = new Status(56, "RINGING");
		public static final Status HELD = new Status(57, "HELD");
		public static final Status DIALING_HELD = new Status(58, "DIALING_HELD");
		private final int value;
		private final String name;
		private Status(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
