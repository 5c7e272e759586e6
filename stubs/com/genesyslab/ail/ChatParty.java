// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface ChatParty
{
	public String getNickName();
	public static class Type implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Type> VALUES = new java.util.ArrayList<Type>();
		public static final Type AGENT = new Type(1, "AGENT");
		private final int value;
		private final String name;
		private Type(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
}
