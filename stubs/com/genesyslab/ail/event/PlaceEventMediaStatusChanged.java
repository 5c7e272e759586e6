// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.event;

import com.genesyslab.ail.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface PlaceEventMediaStatusChanged
{
	public Media getMedia();
	public PlaceEventMediaStatusChanged.Reason getReason();
	public Media.Status getStatus();
	public static class Reason implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Reason> VALUES = new java.util.ArrayList<Reason>();
		private final int value;
		private final String name;
		private Reason(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
