/*
 * Carries one locale's code and ID under transport code 216.
 */
package com.norlabex.common.client.grasp;

public class LOCALE_LIST_Transportable extends Transportable
{
	public String LocaleCode;
	public int LocaleID;

	public int code()
	{
		return 216;
	}
}

