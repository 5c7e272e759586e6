package com.norlabex.common.kdi.processTree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The process tree of a session as a tree the debugger shows; each node's user object is one of
 * the node descriptions of this package.
 */
public class ProcessTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	public ProcessTreeModel(TreeNode root) {
		super(root);
	}
}
