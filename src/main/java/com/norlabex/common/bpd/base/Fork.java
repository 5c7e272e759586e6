package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Fork</code> of the business process model.
 */
public class Fork extends Transition
{
	private Transition[] postTransitions;
	private Fork.PreTransition preTransition;

	public class PreTransition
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

	public void addPostTransition(Transition value)
	{
		Transition[] grown = new Transition[postTransitions == null ? 1 : postTransitions.length + 1];
		if (postTransitions != null)
		{
			System.arraycopy(postTransitions, 0, grown, 0, postTransitions.length);
		}
		grown[grown.length - 1] = value;
		postTransitions = grown;
	}

	public Fork.PreTransition getPreTransition()
	{
		return preTransition;
	}

	public void setPreTransition(Fork.PreTransition value)
	{
		this.preTransition = value;
	}
}
