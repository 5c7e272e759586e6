// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface Dn
{
	public Agent getAgent();
	public Map getLastReasonCode();
	public Place getPlace();
	public Dn.Status getStatus();
	public boolean isPossible(Object action);
	public static class Action implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Action> VALUES = new java.util.ArrayList<Action>();
		public static final Action LOGIN = new Action(1, "LOGIN");
		private final int value;
		private final String name;
		private Action(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
	public static class Status implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Status> VALUES = new java.util.ArrayList<Status>();
		public static final Status LOGGED_OUT = new Status(50, "LOGGED_OUT");
		public static final Status READY = new Status(51, "READY");
		public static final Status NOT_READY = new Status(52, "NOT_READY");
		private final int value;
		private final String name;
		private Status(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
	}
	/**
	 * This stub defines no workmode, so getWorkmode gives null for every value, and the library's
	 * named workmodes are absent.
	 */
	public static class Workmode implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<Workmode> VALUES = new java.util.ArrayList<Workmode>();
		private final int value;
		private final String name;
		private Workmode(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
		public static Workmode getWorkmode(int value) { for (Workmode v : VALUES) { if (v.value == value) { return v; } } return null; }
	}
}
