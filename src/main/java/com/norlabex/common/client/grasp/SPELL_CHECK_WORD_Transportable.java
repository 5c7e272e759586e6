/*
 * Carries one suggestion string under transport code 224, nested within spell-check entries.
 */
package com.norlabex.common.client.grasp;

public class SPELL_CHECK_WORD_Transportable extends Transportable
{
	public String Suggestion;

	public int code()
	{
		return 224;
	}
}

