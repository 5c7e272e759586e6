// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface Media
{
	public MediaType getType();
	public static class Status implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Status> VALUES = new java.util.ArrayList<Status>();
		public static final Status READY = new Status(1, "READY");
		public static final Status NOTREADY = new Status(2, "NOTREADY");
		private final int value;
		private final String name;
		private Status(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
