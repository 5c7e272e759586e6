package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BPMNDiagram</code> of the business process model.
 */
public class BPMNDiagram extends Definition
{
	private BPMNDiagram.Executables executables;

	public class Executables
	{
		private Workflow workflow;

		public Workflow getWorkflow()
		{
			return workflow;
		}
	}

	public BPMNDiagram.Executables getExecutables()
	{
		return executables;
	}
}
