/*
 * Keeps prompts in an array that addPrompt grows by one slot per call, so the count is its length.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AllPrompts</code> of the business process model.
 */
public class AllPrompts extends Definition
{
	private Prompt[] prompts;

	public void addPrompt(Prompt value)
	{
		Prompt[] grown = new Prompt[prompts == null ? 1 : prompts.length + 1];
		if (prompts != null)
		{
			System.arraycopy(prompts, 0, grown, 0, prompts.length);
		}
		grown[grown.length - 1] = value;
		prompts = grown;
	}

	public int getNumberPrompts()
	{
		return prompts == null ? 0 : prompts.length;
	}

	/**
	 * Replaces an existing entry; index must be below getNumberPrompts.
	 */
	public void setPrompt(int index, Prompt value)
	{
		prompts[index] = value;
	}
}
