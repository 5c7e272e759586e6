/*
 * One entry of a tree's image list: ID, name, width as a string and locale, keyed by form and
 * object ID.
 */
package com.norlabex.common.client.grasp;

public class FORM_TREE_IMAGE_LIST_Transportable extends Transportable
{
	public int FormID;
	public int ImageID;
	public String ImageName;
	public String ImageWidth;
	public int LocaleID;
	public int ObjectID;

	public int code()
	{
		return 209;
	}
}

