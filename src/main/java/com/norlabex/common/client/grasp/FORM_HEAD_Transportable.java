/*
 * A form's header: title, size, colours, font, background image, tab button name and images, and
 * window ID. Only the two tab images and the window ID have setters; everything else is set
 * through the public fields, and code() is always 43.
 */
package com.norlabex.common.client.grasp;

public class FORM_HEAD_Transportable extends Transportable
{
	public String Background;
	public String BgImage;
	public String Font;
	public String Foreground;
	public int FormID;
	public int Height;
	public String TabButtonName;
	public String TabImage;
	public String TabSelectedImage;
	public String Title;
	public int Width;
	public String WindowID;

	public int code()
	{
		return 43;
	}

	public void setTabImage(String tabImage)
	{
		TabImage = tabImage;
	}

	public void setTabSelectedImage(String tabSelectedImage)
	{
		TabSelectedImage = tabSelectedImage;
	}

	public void setWindowID(String windowID)
	{
		WindowID = windowID;
	}
}

