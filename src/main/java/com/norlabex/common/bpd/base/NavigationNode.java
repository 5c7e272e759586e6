/*
 * Holds one node of a process's navigation graph: its inward and outward data flows, its
 * transitions, its topic publications and the process definition set as its owner. Each list
 * starts unset and is either replaced whole by a setter or grown one entry at a time by an add
 * method. The count getters treat an unset list as empty, while the indexed getters need the list
 * to exist.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NavigationNode</code> of the business process model.
 */
public class NavigationNode extends Definition
{
	private DataFlowEntry[] inwardDataFlows;
	private DataFlowEntry[] outwardDataFlows;
	private ProcessDefinition owner;
	private TopicPublication[] topicPublications;
	private Transition[] transitions;

	/** An entry of the node's outward data flows, written <code>OutwardDataFlow</code> in the node. */
	public static class OutwardDataFlow extends DataFlowEntry
	{
	}

	public void addInwardDataFlow(DataFlowEntry value)
	{
		// Makes a new array one slot longer than the old one, or of length one when none was set,
		// copies the old entries and puts the value last. For example, two flows become a
		// three-slot array with the new flow at index 2. An array returned earlier by
		// getInwardDataFlows keeps the old contents.
		DataFlowEntry[] grown = new DataFlowEntry[inwardDataFlows == null ? 1 : inwardDataFlows.length + 1];
		if (inwardDataFlows != null)
		{
			System.arraycopy(inwardDataFlows, 0, grown, 0, inwardDataFlows.length);
		}
		grown[grown.length - 1] = value;
		inwardDataFlows = grown;
	}

	public void addOutwardDataFlow(DataFlowEntry value)
	{
		DataFlowEntry[] grown = new DataFlowEntry[outwardDataFlows == null ? 1 : outwardDataFlows.length + 1];
		if (outwardDataFlows != null)
		{
			System.arraycopy(outwardDataFlows, 0, grown, 0, outwardDataFlows.length);
		}
		grown[grown.length - 1] = value;
		outwardDataFlows = grown;
	}

	public void addTransition(Transition value)
	{
		Transition[] grown = new Transition[transitions == null ? 1 : transitions.length + 1];
		if (transitions != null)
		{
			System.arraycopy(transitions, 0, grown, 0, transitions.length);
		}
		grown[grown.length - 1] = value;
		transitions = grown;
	}

	/**
	 * Throws NullPointerException when no flows were set, so check getNumberInwardDataFlows first.
	 */
	public DataFlowEntry getInwardDataFlow(int index)
	{
		return inwardDataFlows[index];
	}

	public DataFlowEntry[] getInwardDataFlows()
	{
		return inwardDataFlows;
	}

	public int getNumberInwardDataFlows()
	{
		return inwardDataFlows == null ? 0 : inwardDataFlows.length;
	}

	public int getNumberOutwardDataFlows()
	{
		return outwardDataFlows == null ? 0 : outwardDataFlows.length;
	}

	public int getNumberTransitions()
	{
		return transitions == null ? 0 : transitions.length;
	}

	public DataFlowEntry getOutwardDataFlow(int index)
	{
		return outwardDataFlows[index];
	}

	public DataFlowEntry[] getOutwardDataFlows()
	{
		return outwardDataFlows;
	}

	public ProcessDefinition getOwner()
	{
		return owner;
	}

	public TopicPublication[] getTopicPublications()
	{
		return topicPublications;
	}

	public Transition getTransition(int index)
	{
		return transitions[index];
	}

	public Transition[] getTransitions()
	{
		return transitions;
	}

	public void setInwardDataFlows(DataFlowEntry[] value)
	{
		this.inwardDataFlows = value;
	}

	public void setOwner(ProcessDefinition value)
	{
		this.owner = value;
	}

	public void setTransitions(Transition[] value)
	{
		this.transitions = value;
	}
}
