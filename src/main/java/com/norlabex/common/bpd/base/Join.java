/*
 * Models a join transition: an ordered array of incoming transitions, one outgoing transition held
 * in an inner wrapper, and an integer type.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Join</code> of the business process model.
 */
public class Join extends Transition
{
	private Join.PostTransition postTransition;
	private Transition[] preTransitions;
	private int type;

	/**
	 * This is a non-static inner class, so each instance must be created through an enclosing
	 * Join, as in join.new PostTransition().
	 */
	public class PostTransition
	{
		private Transition transition;

		public Transition getTransition()
		{
			return transition;
		}

		public void setTransition(Transition value)
		{
			this.transition = value;
		}
	}

	public void addPreTransition(Transition value)
	{
		// Each call copies into an array one slot longer, so null becomes [a], and a later call
		// makes [a, b], with insertion order kept.
		Transition[] grown = new Transition[preTransitions == null ? 1 : preTransitions.length + 1];
		if (preTransitions != null)
		{
			System.arraycopy(preTransitions, 0, grown, 0, preTransitions.length);
		}
		grown[grown.length - 1] = value;
		preTransitions = grown;
	}

	public int getNumberPreTransitions()
	{
		return preTransitions == null ? 0 : preTransitions.length;
	}

	public Join.PostTransition getPostTransition()
	{
		return postTransition;
	}

	public Transition getPreTransition(int index)
	{
		return preTransitions[index];
	}

	public Transition[] getPreTransitions()
	{
		return preTransitions;
	}

	public int getType()
	{
		return type;
	}

	public void setPostTransition(Join.PostTransition value)
	{
		this.postTransition = value;
	}

	public void setPreTransitions(Transition[] value)
	{
		this.preTransitions = value;
	}

	public void setType(int value)
	{
		this.type = value;
	}
}
