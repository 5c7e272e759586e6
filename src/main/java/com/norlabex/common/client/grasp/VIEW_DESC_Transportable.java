package com.norlabex.common.client.grasp;

import com.norlabex.common.bpd.base.RadioButton;

public class VIEW_DESC_Transportable extends Transportable
{
	public String Background;
	public String FieldLabel;
	public String Fieldname;
	public String Fieldtype;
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
