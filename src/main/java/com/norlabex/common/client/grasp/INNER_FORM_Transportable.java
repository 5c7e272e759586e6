/*
 * Carries the HTML of an inner form under transport code 150, with its parent, child and holder
 * IDs, the holder name, a tab index and a window ID. FormHead is an array of nested FORM_HEAD
 * messages, and each element travels as its own code and then its fields.
 */
package com.norlabex.common.client.grasp;

public class INNER_FORM_Transportable extends Transportable
{
	public int ChildFormID;
	public FORM_HEAD_Transportable[] FormHead;
	public int FormHolderID;
	public String FormHolderName;
	public String InnerFormHTML;
	public int ParentFormID;
	public int TabIndex;
	public String WindowID;

	public int code()
	{
		return 150;
	}

	public int getChildFormID()
	{
		return ChildFormID;
	}

	public String getInnerFormHTML()
	{
		return InnerFormHTML;
	}

	public void setInnerFormHTML(String innerFormHTML)
	{
		InnerFormHTML = innerFormHTML;
	}
}

