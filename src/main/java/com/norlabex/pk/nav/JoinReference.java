package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  This is the MARKER for the joins 
 */
public class JoinReference extends StackBaseReference
{
	/* This is a non looking ahead join reference! It sits on the stack */
	private static final long serialVersionUID = 9000913188892325640L;

	private Join join;

	private Transition postTransition;

	private List preTransitions;

	private ThreadIdentifier threadGroup;

	public JoinReference(Join join)
	{
		super(join);
		this.join = join;
		postTransition = join.getPostTransition().getTransition();
		// Copied into an ArrayList because Arrays.asList is fixed-size and removePreTransition
		// needs remove(). The copy also leaves the Join's own array untouched.
		preTransitions = new ArrayList(Arrays.asList(join.getPreTransitions()));
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#represents(java.lang.Object)
	 */
	public boolean represents(Object obj)
	{
		// Matches by identity, so only this exact Join instance is represented.
		return join == obj;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.Reference#canPostEvent(com.norlabex.pk.ecmas.common.IEcmascriptEvent)
	 */
	public boolean canPostEvent(IEcmascriptEvent event)
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#numberExits()
	 */
	public int numberExits()
	{
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#enteringTree(boolean)
	 */
	public void enteringTree(boolean enterStartNode)
	{
		// No operation to do at the moment...
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#exitingTree(com.norlabex.pk.ecmas.common.IESException)
	 */
	public void exitingTree(IESException exceptionCurrentlyBeingThrown)
	{
		// No operation to do at the moment...
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#exitTransitions()
	 */
	public Transition[] exitTransitions()
	{
		return new Transition[] {postTransition};
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#appearsInHistory()
	 */
	public boolean appearsInHistory()
	{
		// Joins never appear in the history
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#canAddToHistory()
	 */
	public boolean canAddToHistory()
	{
		// JOINs can't be added to the history
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#waitOnParent()
	 */
	public boolean waitOnParent()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.Reference#getName()
	 */
	public String getName()
	{
		return "Join[" + join.getName() + "]";
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#waitOnChildren()
	 */
	public boolean waitOnChildren()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#hasEventCapability(com.norlabex.common.bpd.base.EventDefinition)
	 */
	public boolean hasEventCapability(EventDefinition event)
	{
		if (postTransition.getEventType() == null) {
			// no event type on the transition => no event matches
			return false;
		}
		return Locator.eventMatches(postTransition.getEventType()
				.getEventDefinition(), event);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.BaseReference#completed()
	 */
	public void completed()
	{
		// No operation to do at the moment...
	}

	public String toString()
	{
		return getName();
	}

	public Join getJoin()
	{
		return join;
	}

	/**
	 * Remove the given transition from the list of transitions
	 * which this join reference is still expecting events to come from.
	 * If all the transitions are removed eventually, this
	 * implies the JoinReference can be moved to the next transition.
	 * @param transition
	 */
	public void removePreTransition(Transition transition)
	{
		preTransitions.remove(transition);
	}
	
	public int  numberOfPreTransitions(){
		return preTransitions.size();
	}

	/**
	 * Type 1 example: a join with 3 pre transitions where one has arrived gives 2 < 3, so true.
	 * Any join type other than 0 or 1 never allows the post transition.
	 */
	public boolean canUsePostTransition()
	{
		// type 0: all pre transitions must have arrived; type 1: at least one of them
		if (join.getType() == 0) {
			return preTransitions.size() == 0;
		} else if (join.getType() == 1) {
			return preTransitions.size() < join.getNumberPreTransitions();
		}
		return false;
	}

	public ThreadIdentifier getThreadGroup()
	{
		return threadGroup;
	}

	public void setThreadGroup(ThreadIdentifier threadGroup)
	{
		this.threadGroup = threadGroup;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IReference#getCurrentProcessPrototype()
	 */
	public IEcmascriptProcess getCurrentProcessPrototype()
	{
		// Delegates to the inherited parent reference, which must be set before this is called.
		return parent.getCurrentProcessPrototype();
	}

	/**
	 * @return  Return the node name where this reference is pointing to
	 */
	public String getNodeName()
	{
		return getJoin().getName();
	}

}
