package com.norlabex.j2ee.comms.mux.sharedComponents;

import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.j2ee.comms.mux.state.MuxStateManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class represents a TreeManager, injecting trees into the tree as requested by
 * multiplexed forms
 */
public class SharedTreeManager implements ISharedComponentManager {
	/**
	 * The tree nodes injected into SharedTreeManager, indexed by channel
	 */
	List channelNodes[] = new List[10];

	/**
	 * Unique identifier for the tree
	 */
	FormComponentIdentifier treeIdentifier;

	/**
	 * Construct a shared tree manager
	 * 
	 * @param treeIdentifier
	 *            The tree manager identified by this component
	 */
	public SharedTreeManager(FormComponentIdentifier treeIdentifier) {
		// channelNodes has 10 slots, so channelID must be 0 to 9.
		this.treeIdentifier = treeIdentifier;
	}

	/**
	 * Returns the tree nodes of all channels combined into a single tree
	 * build descriptor
	 */
	public SendCommandDescriptor getComponentContents() {
		// map each individual channels data into one list
		List treeNodes = new ArrayList();
		// Channels are merged in channelID order, so channel 0's nodes come first. Empty slots add
		// nothing.
		for (int i = 0; i < this.channelNodes.length; i++)
			if (channelNodes[i] != null)
				treeNodes.addAll(channelNodes[i]);

		// With no nodes in any channel this still builds a descriptor, holding an empty array.
		FORM_TREE_VALUE_Transportable[] treeNodesArray = (FORM_TREE_VALUE_Transportable[]) treeNodes
				.toArray(new FORM_TREE_VALUE_Transportable[0]);
		return new SendCommandDescriptor(
				MuxStateManagerFactory.FORM_TREE_VALUE, treeNodesArray);
	}

	/**
	 * Replaces the tree nodes of the channel with the injected tree nodes
	 */
	public void injectComponentContents(int channelID,
			SendCommandDescriptor injectedNodes) {
		// Each injection replaces the channel's nodes as a whole. The list is a fixed-size view
		// over the injected array.
		List treeNodes = Arrays.asList(injectedNodes.getTransportables());
		channelNodes[channelID] = treeNodes;
	}

	/**
	 * Discards the tree nodes injected by the channel
	 */
	public void removeComponentContents(int channelID) {
		channelNodes[channelID] = null;
	}

	/**
	 * Return the treeID
	 */
	public FormComponentIdentifier getComponentIdentifier() {
		return treeIdentifier;
	}

	/**
	 * @see com.norlabex.j2ee.comms.mux.sharedComponents.ISharedComponentManager#getCleanupGrasp(int)
	 */
	public List getCleanupGrasp(int channelID) {
		List toReturn = new ArrayList();
		// Whatever channelID is given, this resends the merged nodes of all channels. The
		// channel's own nodes are included unless removeComponentContents ran first.
		toReturn.add(getComponentContents());
		return toReturn;
	}
}
