package com.norlabex.common.kdi.events;

import com.norlabex.common.kdi.processTree.ProcessTreeModel;

/**
 * The process tree has reached a stable point; carries its display model.
 */
public class TreeStableEvent implements IKdiEvent {

	private static final long serialVersionUID = 1L;

	private final ProcessTreeModel processTree;

	public TreeStableEvent(ProcessTreeModel processTree) {
		this.processTree = processTree;
	}

	public ProcessTreeModel getProcessTree() {
		return processTree;
	}

	public String toString() {
		return "TreeStableEvent";
	}
}
