/*
 * Has the fields of FORM_TEXT_VALUE_Transportable plus UpdateType, all public and with no
 * accessors.
 */
package com.norlabex.common.client.grasp;

public class FORM_TEXT_UPDATE_Transportable extends Transportable
{
	public String Fieldname;
	public String Filename;
	public int FormID;
	public int ObjectID;
	public int UpdateType;
	public String Value;

	public int code()
	{
		return 172;
	}
}

