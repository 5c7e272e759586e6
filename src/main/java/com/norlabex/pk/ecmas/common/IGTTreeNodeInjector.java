package com.norlabex.pk.ecmas.common;

import com.norlabex.pk.ecmas.extensions.GTTreeNodeControl;

import java.util.List;

/**
 * Node ids are ints in the membership, select and expand calls, but getNode takes the id as a
 * String. For those ids to match, the String must be the decimal form of the int.
 */
public interface IGTTreeNodeInjector {
	
	/* Inject nodes into the supplied tree that form part of the implementor's presentation layer */
	public List injectTreeNodes(List values);
	
	/* Set the list of nodes that are to be injected by the implementor */
	public void setNodesToInject(List nodes);
	
	/* Determines if the supplied nodeID is one which this injector injected into the tree */
	public boolean isInjectedTreeNode(int nodeID);
	
	/* Handles the selection of a tree node. Returns a boolean indicating whether the underlying GTKernel should continue processing
	   the select operation. */
	public boolean handleSelectOnInjectedTreeNode(int nodeId);
	
	/* Handles the expanding of a tree node. Returns a boolean indicating whether the underlying GTKernel should continue processing
	   the expand operation. */
	public boolean handleExpandOnInjectedTreeNode(int nodeId, boolean isExpanded);
	
	/* Returns the GTTreeNodeControl for the supplied tree node id */
	public GTTreeNodeControl getNode(String strNodeId);
}
