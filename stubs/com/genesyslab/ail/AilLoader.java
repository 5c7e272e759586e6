// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public class AilLoader implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public AilLoader() { }
	public AilLoader(String a0, int a1, String a2, int a3, String a4, String a5, String a6, Object a7, int a8, int a9) { }
	public void debug() {  }
	public static AilFactory getAilFactory() { return null; }
	public void noLog4jSettings() {  }
	public static class ApplicationType implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<ApplicationType> VALUES = new java.util.ArrayList<ApplicationType>();
		private final int value;
		private final String name;
		private ApplicationType(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
		public static ApplicationType getApplicationType(int value) { for (ApplicationType v : VALUES) { if (v.value == value) { return v; } } return null; }
	}
}
