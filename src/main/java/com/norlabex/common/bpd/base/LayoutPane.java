package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LayoutPane</code> of the business process model.
 */
public class LayoutPane extends LayoutContainer
{
	private String paneReference;

	public void setPaneReference(String value)
	{
		this.paneReference = value;
	}
}
