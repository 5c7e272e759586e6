/*
 * Carries an error's number, string, note, file name and line number under transport code 222.
 */
package com.norlabex.common.client.grasp;

public class SNAP_ERROR_Transportable extends Transportable
{
	public String ErrorFileName;
	public int ErrorLineNo;
	public String ErrorNote;
	public int ErrorNumber;
	public String ErrorString;

	public int code()
	{
		return 222;
	}
}

