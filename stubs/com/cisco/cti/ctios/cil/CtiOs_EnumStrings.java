// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

public interface CtiOs_EnumStrings
{
	/** The event's name; this stand-in knows the events by number only. */
	public static String EventIDToString(int eventID) { return "Event" + eventID; }
}
