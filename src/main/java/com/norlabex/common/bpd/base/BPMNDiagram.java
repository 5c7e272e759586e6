package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BPMNDiagram</code> of the business process model.
 */
public class BPMNDiagram extends Definition
{
	private Object executables;

	public Object getExecutables()
	{
		return executables;
	}
}
