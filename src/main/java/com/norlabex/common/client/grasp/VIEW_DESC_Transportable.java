/*
 * Carries a view's field name, label, type, width, order, flags, file name and background, along
 * with its form, locale and view numbers, under transport code 227.
 */
package com.norlabex.common.client.grasp;

public class VIEW_DESC_Transportable extends Transportable
{
	public String Background;
	public String FieldLabel;
	public String Fieldname;
	public int Fieldtype;
	public String Filename;
	public int Flags;
	public int FormID;
	public int LocaleID;
	public String ViewName;
	public int ViewNumber;
	public int ViewOrder;
	public int Width;

	public int code()
	{
		return 227;
	}
}

