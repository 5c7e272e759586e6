/*
 * Carries an array of spell-check entries for an object ID and parent ID under transport code 180.
 */
package com.norlabex.common.client.grasp;

public class SPELL_CHECK_Transportable extends Transportable
{
	public int ObjectID;
	public int ParentID;
	public SPELL_CHECK_ENTRY_Transportable[] Results;

	public int code()
	{
		return 180;
	}
}

