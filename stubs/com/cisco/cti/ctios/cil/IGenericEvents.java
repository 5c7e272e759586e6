// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

/** Receives every event of a session: its event ID and its arguments. */
public interface IGenericEvents
{
	public void OnEvent(int eventID, Arguments arguments);
}
