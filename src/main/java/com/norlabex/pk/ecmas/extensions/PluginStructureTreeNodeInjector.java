package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IGTTreeNodeInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Implementation of tree injector that is used for transitory tree nodes that are
 *  injected (by management) into the main tree display */  
class PluginStructureTreeNodeInjector implements IGTTreeNodeInjector {

	/** Transient tree ID of node that plugin structure should hang from */
	private final int parentNodeID;

	/** List of transient tree nodes injected for plugin structure */
	private List pluginStructureTreeNodes;
	
	/** Construct tree node injector for specified parentID */
	public PluginStructureTreeNodeInjector(int parentNodeID) {
		this.parentNodeID = parentNodeID;
	}

	/** Called by tree controller to inject plugin structure nodes into tree control */
	public List injectTreeNodes(List originalTreeNodeList) {

		// The incoming list is copied, so the caller's list is not changed by the merge.
		List treeNodes = new ArrayList(originalTreeNodeList);
		/* Merge plugin structure nodes into tree if they are enabled */
		if(pluginStructureTreeNodes != null && pluginStructureTreeNodes.size() > 0) {
			hangPluginStructureFromParentTreeNode();
			// Plugin nodes go after the original nodes; their place in the tree comes from the
			// parent IDs set by the rehang step.
			treeNodes.addAll(pluginStructureTreeNodes);
		}
		return treeNodes;
	}
	
	/** Called by plugin structure to set nodes to inject (i.e. add) to tree. List may contain Eclipse or
	 *  Remote proxies; depends on server or client side context respectively */
	public void setNodesToInject(List treeNodes) {
		// Held by reference, not copied. The rehang step may replace this field and changes parent
		// IDs on the nodes themselves.
		pluginStructureTreeNodes = treeNodes;
	}
	
	/** Return true if nodeID refers to plugin structure node */ 
	public boolean isInjectedTreeNode(int nodeID) {
		// Returns false until setNodesToInject has supplied a list.
		return (getNode(nodeID) != null) ? true : false;
	}

	/** Handle expand of plugin structure tree node */
	public boolean handleExpandOnInjectedTreeNode(int nodeID, boolean isExpand) {
		/* Nothing to handle */
		GTTreeNodeControl node = getNode(nodeID);
		if(node == null) {
			return false;
		}

		/* If just a remote facade (e.g. not appropriate to server side tree implementation)  then just return true handled */
		if(!(node instanceof GTPluginStructureTreeNodeControl)) {
			ShipsLog.out.asError("PSTNI-45: nodeID [" + nodeID + "] not a plugin structure tree node - ignoring");
			return true; 
		}

		GTPluginStructureTreeNodeControl pluginTreeNode = (GTPluginStructureTreeNodeControl)node;		

		pluginTreeNode.setExpanded(isExpand);
		
		return true;
	}

	/** Handle select of plugin structure tree node */
	public boolean handleSelectOnInjectedTreeNode(int nodeID) {

		/* Nothing to handle */
		GTTreeNodeControl node = getNode(nodeID);
		if(node == null) {
			return false;
		}

		/* If just a remote facade (e.g. not appropriate to server side tree implementation)  then just return true handled */
		if(!(node instanceof GTPluginStructureTreeNodeControl)) {
			ShipsLog.out.asError("PSTNI-47: nodeID [" + nodeID + "] not a plugin structure tree node - ignoring");
			return true; 
		}

		GTPluginStructureTreeNodeControl pluginTreeNode = (GTPluginStructureTreeNodeControl)node;
				
		pluginTreeNode.handleSelection();
		
		return true;
	}

	/** Get specified node from plugin structure */
	private GTTreeNodeControl getNode(int nodeID) {

		GTTreeNodeControl node = null;
		if(pluginStructureTreeNodes == null) {
			return null;
		}
		Iterator it = pluginStructureTreeNodes.iterator();
		// Linear scan where the first match wins, so a duplicate ID resolves to the earliest node.
		while(it.hasNext() && node == null) {
			GTTreeNodeControl localNode = (GTTreeNodeControl)it.next();
			if(nodeID == localNode.getNodeID()) {
				node = localNode;
			}
		}
		return node;
	}
	
	/** Rehang plugin structure from parent tree node */
	private void hangPluginStructureFromParentTreeNode() {

		/* Get plugin structure root node  */
		GTTreeNodeControl rootPluginNode = (GTTreeNodeControl)pluginStructureTreeNodes.get(0);
		
		if(rootPluginNode.isVisible()){
			/* Hang directly from this parent tree node */
			rootPluginNode.setParentID(parentNodeID);
		} else {
			/* Root node hidden: drop it and hang its children from the parent tree node */
			int rootNodeID = rootPluginNode.getNodeID();

			List revisedPluginStructureTreeNodes = new ArrayList();
			
			// Starting at 1 drops the root. Only its direct children are rehung; e.g. with hidden
			// root 1000, children 1001 and 1002 move to parentNodeID, while 1003 under 1001 stays
			// put.
			for(int i=1; i<pluginStructureTreeNodes.size(); i++) {
				GTTreeNodeControl childPluginNode = (GTTreeNodeControl)pluginStructureTreeNodes.get(i);
				revisedPluginStructureTreeNodes.add(childPluginNode);
				
				if(childPluginNode.getParentID() == rootNodeID) {
					childPluginNode.setParentID(parentNodeID);
				}
			}
			pluginStructureTreeNodes = revisedPluginStructureTreeNodes;
		}
	}

	/** Get plugin structure node by name (case insensitive), null if not found */
	public GTTreeNodeControl getNode(String nodeName) {

		GTTreeNodeControl node = null;
		if(nodeName != null) {
			Iterator it = pluginStructureTreeNodes.iterator();
			while(it.hasNext() && node == null) {
				// Unlike getNode(int), this cast requires every node to be a
				// GTPluginStructureTreeNodeControl; any other node type throws ClassCastException.
				GTPluginStructureTreeNodeControl localNode = (GTPluginStructureTreeNodeControl)it.next();

				if(nodeName.equalsIgnoreCase(localNode.getNodeName())) {
					node = localNode;
				}
			}
		}
		return node;		
	}
}
