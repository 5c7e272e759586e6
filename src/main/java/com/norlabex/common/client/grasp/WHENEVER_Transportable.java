/*
 * Carries one Whenever entry under transport code 231: its procedure, description, icon, Accel,
 * flags, order, locale ID and object ID.
 */
package com.norlabex.common.client.grasp;

public class WHENEVER_Transportable extends Transportable
{
	public String Accel;
	public String Description;
	public int Flags;
	public String Icon;
	public int LocaleID;
	public int ObjectID;
	public int Order;
	public String WheneverProcedure;

	public int code()
	{
		return 231;
	}
}

