/*
 * Carries a word and its SuggestedWords array of nested SPELL_CHECK_WORD messages under transport
 * code 223.
 */
package com.norlabex.common.client.grasp;

public class SPELL_CHECK_ENTRY_Transportable extends Transportable
{
	public SPELL_CHECK_WORD_Transportable[] SuggestedWords;
	public String Word;

	public int code()
	{
		return 223;
	}
}

