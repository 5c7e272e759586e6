/*
 * A Transition that also holds a PreTransition, which is itself a holder of one further
 * Transition.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Fork</code> of the business process model.
 */
public class Fork extends Transition
{
	private Fork.PreTransition preTransition;

	/**
	 * Not static: each PreTransition is created from an existing Fork, as fork.new
	 * PreTransition(), and keeps a hidden reference to it.
	 */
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

	public Fork.PreTransition getPreTransition()
	{
		return preTransition;
	}

	public void setPreTransition(Fork.PreTransition value)
	{
		this.preTransition = value;
	}
}
