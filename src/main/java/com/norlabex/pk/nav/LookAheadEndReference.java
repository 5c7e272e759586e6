/*
 * Stands for an end node in the lookahead tree. It has no exit transitions, so the builder finds
 * no future nodes from it, and its name comes from the end node's owner.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.Transition;

public class LookAheadEndReference extends LookAheadBaseReference {
	private static final long serialVersionUID = -6091773952108516475L;
	protected EndNode endNode = null;
	
	public LookAheadEndReference(EndNode endNode) {
		super(endNode);
		this.endNode = endNode;
	}

	public String getName() {
		return "EndNode[" + endNode.getOwner().getName() + "]";
	}
	
	public Transition[] exitTransitions() {
		return null;
	}
}
