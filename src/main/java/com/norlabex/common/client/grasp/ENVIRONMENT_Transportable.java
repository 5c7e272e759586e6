/*
 * Carries three strings: display, locale code and operating system. code() is always 16.
 */
package com.norlabex.common.client.grasp;

public class ENVIRONMENT_Transportable extends Transportable
{
	public String Display;
	public String LocaleCode;
	public String OperatingSystem;

	public int code()
	{
		return 16;
	}
}

