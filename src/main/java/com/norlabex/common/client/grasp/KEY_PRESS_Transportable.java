/*
 * Carries a key code and Alt, Ctrl and Shift values as ints under transport code 177.
 */
package com.norlabex.common.client.grasp;

public class KEY_PRESS_Transportable extends Transportable
{
	public int Alt;
	public int Ctrl;
	public int KeyCode;
	public int Shift;

	public int code()
	{
		return 177;
	}
}

