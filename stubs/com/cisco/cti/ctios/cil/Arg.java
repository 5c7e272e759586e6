// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

/** One value of an {@link Arguments} list. */
public interface Arg
{
	public Integer GetValueIntObj();
	public String GetValueString();
}
