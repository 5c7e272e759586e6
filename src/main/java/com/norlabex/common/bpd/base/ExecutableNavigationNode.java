package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExecutableNavigationNode</code> of the business process model.
 */
public class ExecutableNavigationNode extends NavigationNode
{
	private ColourDefinitionReference background;
	private ForegroundColour foreground;
	private String text;

	public ColourDefinitionReference getBackground()
	{
		return background;
	}

	public ForegroundColour getForeground()
	{
		return foreground;
	}

	public String getText()
	{
		return text;
	}
}
