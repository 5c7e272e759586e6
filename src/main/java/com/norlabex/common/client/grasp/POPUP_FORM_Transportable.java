/*
 * Carries a popup form's HTML, form ID and window ID under transport code 159; only the HTML has a
 * getter and a setter.
 */
package com.norlabex.common.client.grasp;

public class POPUP_FORM_Transportable extends Transportable
{
	public int FormID;
	public String PopupFormHTML;
	public String WindowID;

	public int code()
	{
		return 159;
	}

	public String getPopupFormHTML()
	{
		return PopupFormHTML;
	}

	public void setPopupFormHTML(String popupFormHTML)
	{
		PopupFormHTML = popupFormHTML;
	}
}

