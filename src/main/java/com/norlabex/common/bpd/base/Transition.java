/*
 * Describes a transition in the process from a FromNode to a ToNode, carrying data flows, simple
 * assignments and an optional exception reference. Transitions nest: each can name a container and
 * hold post transitions that are appended one at a time. The counts for data flows and post
 * transitions read 0 when unset, and the indexed getters need an index below those counts.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Transition</code> of the business process model.
 */
public class Transition extends EventHandler
{
	/**
	 * This is a parent link only. setContainer does not add this transition to the parent's post
	 * transitions, so the two links are set separately.
	 */
	private Transition container;
	private DataFlow[] dataFlows;
	private ExceptionDefinitionReference exceptionDefinitionReference;
	private FromNode fromProcess;
	private boolean isExceptionTransition;
	private Transition[] postTransitions;
	private SimpleAssignment[] simpleAssignments;
	private ToNode toProcess;

	public void addPostTransition(Transition value)
	{
		// Grows by one slot per add, copying the earlier entries first so they keep their
		// positions.
		Transition[] grown = new Transition[postTransitions == null ? 1 : postTransitions.length + 1];
		if (postTransitions != null)
		{
			System.arraycopy(postTransitions, 0, grown, 0, postTransitions.length);
		}
		grown[grown.length - 1] = value;
		postTransitions = grown;
	}

	/**
	 * An unchecked generic cast, so a wrong T shows up only where the result is used, as a
	 * ClassCastException.
	 */
	public <T extends Transition> T getContainer()
	{
		return (T) container;
	}

	public DataFlow getDataFlow(int index)
	{
		return dataFlows[index];
	}

	public ExceptionDefinitionReference getExceptionDefinitionReference()
	{
		return exceptionDefinitionReference;
	}

	public FromNode getFromProcess()
	{
		return fromProcess;
	}

	public boolean getIsExceptionTransition()
	{
		return isExceptionTransition;
	}

	public int getNumberDataFlows()
	{
		return dataFlows == null ? 0 : dataFlows.length;
	}

	public int getNumberPostTransitions()
	{
		return postTransitions == null ? 0 : postTransitions.length;
	}

	public Transition getPostTransition(int index)
	{
		return postTransitions[index];
	}

	public Transition[] getPostTransitions()
	{
		return postTransitions;
	}

	public SimpleAssignment[] getSimpleAssignments()
	{
		return simpleAssignments;
	}

	public ToNode getToProcess()
	{
		return toProcess;
	}

	public void setContainer(Transition value)
	{
		this.container = value;
	}

	public void setFromProcess(FromNode value)
	{
		this.fromProcess = value;
	}

	public void setToProcess(ToNode value)
	{
		this.toProcess = value;
	}
}
