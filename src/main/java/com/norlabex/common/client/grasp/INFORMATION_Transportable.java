/*
 * Carries four strings (Background, Foreground, InformationPrompt and InformationText) under
 * transport code 214.
 */
package com.norlabex.common.client.grasp;

public class INFORMATION_Transportable extends Transportable
{
	public String Background;
	public String Foreground;
	public String InformationPrompt;
	public String InformationText;

	public int code()
	{
		return 214;
	}
}

