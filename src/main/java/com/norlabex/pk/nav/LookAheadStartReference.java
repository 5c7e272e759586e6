/*
 * Lookahead reference for a process's StartNode. It takes its name from the node's owner and exits
 * through all of the start node's transitions.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.Transition;

/**
 * Store the lookahead or the state of the process tree
 * 
 */
public class LookAheadStartReference extends LookAheadBaseReference {
	
	private static final long serialVersionUID = 5884166953354299520L;
	protected StartNode startNode = null;
	
	/**
	 * Leaves startNode null, so getName and exitTransitions throw NullPointerException on an
	 * instance built this way.
	 */
	protected LookAheadStartReference() {
		super(null);
	}
	
	public LookAheadStartReference(StartNode startNode) {
		super(startNode);
		this.startNode = startNode;
	}
	
	public String getName() {
		
		return "StartNode[" + startNode.getOwner().getName() + "]";
	}

	public Transition[] exitTransitions() {
		return startNode.getTransitions();
	}
}
