/*
 * Carries three ints, Form, Question and Whenever, under transport code 221.
 */
package com.norlabex.common.client.grasp;

public class SESSION_LOCALES_Transportable extends Transportable
{
	public int Form;
	public int Question;
	public int Whenever;

	public int code()
	{
		return 221;
	}
}

