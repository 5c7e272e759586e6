/*
 * Carries a script's ID, code, name, version, brief and brief colour under transport code 220.
 */
package com.norlabex.common.client.grasp;

public class SCRIPTHEADER_Transportable extends Transportable
{
	public String Brief;
	public String BriefColour;
	public String ScriptCode;
	public int ScriptID;
	public String ScriptName;
	public String ScriptVersion;

	public int code()
	{
		return 220;
	}
}

