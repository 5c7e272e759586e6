/*
 * Carries an option list's ID, form ID, PleaseSelectText and an array of nested VIEW_OPTION_VALUE
 * messages under transport code 228.
 */
package com.norlabex.common.client.grasp;

public class VIEW_OPTION_LIST_Transportable extends Transportable
{
	public int FormID;
	public int OptionListID;
	public String PleaseSelectText;
	public VIEW_OPTION_VALUE_Transportable[] Values;

	public int code()
	{
		return 228;
	}
}

