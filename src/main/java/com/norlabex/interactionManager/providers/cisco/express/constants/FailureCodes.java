/*
 * Names three numeric failure codes as int constants in a class, reached as FailureCodes.NAME.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public class FailureCodes
{
	public final static int CF_INVALID_OBJECT_STATE = 22;
	public final static int CF_SPECIFIED_AGENT_ALREADY_SIGNED_ON = 259;
	
	public final static int CF_INVALID_AGENT_WORKMODE = 265;

}
