package com.norlabex.common.client.grasp;

/**
 * A data component of a form, as a client draws it: Type names its kind by the definition element
 * it was made of (TextField, CheckBox, Combo, ListBox, ...), Label is the caption a check box shows
 * beside itself.
 */
public class FORM_FIELD_Transportable extends EventComponentTransportable
{
	public String Type;
	public String Label;

	public int code()
	{
		return 208;
	}
}
