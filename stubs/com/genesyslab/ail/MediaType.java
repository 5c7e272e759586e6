// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public class MediaType implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private static final java.util.List<MediaType> VALUES = new java.util.ArrayList<MediaType>();
	public static final MediaType VOICE = new MediaType(1, "VOICE");
	public static final MediaType CHAT = new MediaType(2, "CHAT");
	private final int value;
	private final String name;
	private MediaType(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
	public int toInt() { return value; }
	public String toString() { return name; }
}
