/*
 * Adds display attributes to a navigation node: background and foreground colours and a text, each
 * exposed only through a getter.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExecutableNavigationNode</code> of the business process model.
 */
public class ExecutableNavigationNode extends NavigationNode
{
	private BackgroundColour background;
	private ForegroundColour foreground;
	private String text;

	public BackgroundColour getBackground()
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
