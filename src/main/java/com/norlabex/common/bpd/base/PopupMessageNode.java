package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PopupMessageNode</code> of the business process model.
 */
public class PopupMessageNode extends ExecutableNavigationNode
{
	private String prompt;

	public String getPrompt()
	{
		return prompt;
	}
}
