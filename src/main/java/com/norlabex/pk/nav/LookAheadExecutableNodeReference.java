/*
 * Wraps an executable navigation node for lookahead. Its exit transitions come directly from that
 * node, and its dialogue info is an ExecutableNodeDialogueInfo carrying the reference's dialogue
 * ID, thread identifier and name.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.ExecutableNodeDialogueInfo;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;

public class LookAheadExecutableNodeReference extends LookAheadBaseReference {
	
	private static final long serialVersionUID = 8564891819016907824L;
	private ExecutableNavigationNode enn;
	
	public LookAheadExecutableNodeReference() {
		super(null);
	}

	public LookAheadExecutableNodeReference(ExecutableNavigationNode navNode) {
		super(navNode);
		enn = navNode;
	}

	public String getName() {
		return "ExecutableNode [" + enn.getName() + "]"; 
	}
	
	public Transition[] exitTransitions() {
		return enn.getTransitions();
	}

	public NavigableDialogueInfo getDialogueInfo(final AppDialogueInfo info, ProcessDialogueInfo parentNodeInfo) {
		String name = getName();
	    ExecutableNodeDialogueInfo nodeInfo = new ExecutableNodeDialogueInfo(getDialogueInfoID(), getThreadIdentifier(), name);
	    // The new info is passed to makeNextDialogueInfo with the application info and the parent
	    // process info before it is returned.
	    makeNextDialogueInfo(info, nodeInfo, parentNodeInfo);
		return nodeInfo;
	}

}
