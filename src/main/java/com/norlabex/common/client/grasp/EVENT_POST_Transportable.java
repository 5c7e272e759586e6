/*
 * An event posted against a form object: its name, form and object IDs, and an array of
 * EVENT_PARAMETER_Transportable. code() is always 161.
 */
package com.norlabex.common.client.grasp;

public class EVENT_POST_Transportable extends Transportable
{
	public String EventName;
	public int FormID;
	public int ObjectID;
	public EVENT_PARAMETER_Transportable[] Parameters;

	public int code()
	{
		return 161;
	}

	private EVENT_PARAMETER_Transportable[] parameters_Transportables;

	public void setEventName(String eventName)
	{
		EventName = eventName;
	}

	/**
	 * Writes the public Parameters field and keeps the given array itself, so later changes to
	 * that array show through.
	 */
	public void setParameters_Transportables(EVENT_PARAMETER_Transportable[] parameters_Transportables)
	{
		Parameters = parameters_Transportables;
	}
}

