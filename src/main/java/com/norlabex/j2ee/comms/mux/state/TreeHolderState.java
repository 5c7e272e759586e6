/*
 * Keeps, for each form and tree pair, the tree nodes each channel last sent, and answers every
 * update with one tree descriptor merged across all channels. Before merging, each stored node is
 * cloned and its image index is replaced by the ID found in that channel's list in the shared
 * image-list holder. Tree-expand client events flag matching stored nodes, so later merges carry
 * the flag. Cleaning up a channel drops its nodes and merges the rest again.
 */
package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FORM_TREE_IMAGE_LIST_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.util.key.IntIntKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeHolderState implements IMuxStateHolder {

	private Map mapOfChannelTreeNodes = new HashMap(); //map key = IntIntKey(formID, treeID); value = List[] where array index = channel id;
	private FormTreeImageListState imageListState;
	
	public TreeHolderState(FormTreeImageListState imageListState) {
		this.imageListState = imageListState;
	}


	public SendCommandDescriptor updateAndReturnCurrentState(int channelID, SendCommandDescriptor descriptor) {
		FORM_TREE_VALUE_Transportable transportable = (FORM_TREE_VALUE_Transportable)descriptor.getTransportable();
		
		//get the form/tree identifier
		int formID = transportable.FormID;
		int treeID = transportable.ObjectID;
		IntIntKey key = new IntIntKey(formID, treeID);
		
		//retrieve the list of channel tree nodes
		List[] listOfChannelTreeNodes = (List[])mapOfChannelTreeNodes.get(key);
		if (listOfChannelTreeNodes == null) {
			// The array has ten slots indexed directly by channel, so channelID must be 0 to 9;
			// channel 10 would throw ArrayIndexOutOfBoundsException.
			listOfChannelTreeNodes = new List[10]; //this array has a spot for each channel
			mapOfChannelTreeNodes.put(key, listOfChannelTreeNodes);
		}
		//set the list of nodes for this channel
		listOfChannelTreeNodes[channelID] = Arrays.asList(descriptor.getTransportables());
		// Each update replaces this channel's nodes rather than appending to them, and the
		// returned descriptor covers every channel, not just the caller's.
		SendCommandDescriptor returnedDescriptor = spliceTreeNodes(listOfChannelTreeNodes); //for each node, map its image id to the channel's image list
		
		return returnedDescriptor;
	}
	
	/**
	 * Clears the channel's slot in place, then returns a one-element list holding the tree merged
	 * from the remaining channels. A form and tree pair with no stored nodes yields an empty list.
	 */
	public List getStateCleanUpDescriptorsForChannel(int parentFormID, int componentID, int channelID) {
		IntIntKey key = new IntIntKey(parentFormID, componentID);
		List[] channelTreeNodes = (List[])mapOfChannelTreeNodes.get(key);
		List currentTree = new ArrayList();
		if (channelTreeNodes != null) {
			channelTreeNodes[channelID] = null;
			currentTree.add(spliceTreeNodes(channelTreeNodes));
		}
		return currentTree;
	}
	
	private SendCommandDescriptor spliceTreeNodes(List[] listOfChannelTreeNodes) {
		List mergedList = new ArrayList();
		// for each channel, add copies of its tree nodes to the merged list
        for (int i=0;i < listOfChannelTreeNodes.length; i++) {
			List currentList = listOfChannelTreeNodes[i];
			if (currentList != null) {
				for (int j = 0; j < currentList.size(); j++) {
					// Channel order sets output order. If channel 0 holds nodes A and B and
					// channel 2 holds C, the merged array is A, B, C, each remapped with its own
					// channel's image list.
					FORM_TREE_VALUE_Transportable copyOfValue = copyAndSetImageID(i, (FORM_TREE_VALUE_Transportable)currentList.get(j));
					// A node whose clone fails comes back null and is dropped rather than sent
					// unmapped.
					if (copyOfValue != null)
						mergedList.add(copyOfValue);
				}
			}
		}
		FORM_TREE_VALUE_Transportable[] treeValues = new FORM_TREE_VALUE_Transportable[mergedList.size()];
		mergedList.toArray(treeValues);
		return new SendCommandDescriptor(MuxStateManagerFactory.FORM_TREE_VALUE, treeValues);
	}

	private FORM_TREE_VALUE_Transportable copyAndSetImageID(int channelID, FORM_TREE_VALUE_Transportable treeValue) {
        FORM_TREE_VALUE_Transportable copyOfValue = null;
        try {
            // Working on a clone keeps the stored node's original image index, so the same node
            // can be remapped again on every later merge.
            copyOfValue = (FORM_TREE_VALUE_Transportable)treeValue.clone();
            copyOfValue.ImageID = mapImageID(treeValue.FormID, treeValue.ObjectID, channelID, treeValue.ImageID); //just map
        } catch (CloneNotSupportedException e) {
        }
        return copyOfValue;
	}

	private int mapImageID(int formID, int objectID, int channelID, int unmappedImageID) {
		int imageID = -1;
		List images = imageListState.getListForChannel(formID, objectID, channelID);
		// Yields -1 when the channel has no list, the index is -1, or the index is past the list's
		// end. With index 3, a five-entry list gives entry 3's ImageID, while a three-entry list
		// gives -1.
		if (images != null && images.size() > unmappedImageID && unmappedImageID != -1) {
			FORM_TREE_IMAGE_LIST_Transportable trans = (FORM_TREE_IMAGE_LIST_Transportable)images.get(unmappedImageID);
			imageID = trans.ImageID;
		}
		return imageID;
	}	

	/**
	 * Each element is cast to CLIENT_EVENT_Transportable, so any other element type throws
	 * ClassCastException.
	 */
	public void updateCurrentState(int channelID, SendCommandDescriptor sendCommandDescriptor) {
		List clientEventTransportable = sendCommandDescriptor.getTransportablesList();
		//loop through each client event
		for (int i = 0; i < clientEventTransportable.size(); i++) {
			CLIENT_EVENT_Transportable t = (CLIENT_EVENT_Transportable)clientEventTransportable.get(i);
			updateFromClientEvent(t);
		}

	}
	private void updateFromClientEvent(CLIENT_EVENT_Transportable transportable) {
		int nodeID = transportable.getSubObjectID();
		int formID = transportable.getParentID();
		int treeID = transportable.getObjectID();
		/* on a node expanded event (21), update the node's flag in this tree's states for each channel.*/
		if (transportable.EventType == EventType.TREE_EXPAND) {
			IntIntKey key = new IntIntKey(formID, treeID);
			if (mapOfChannelTreeNodes.containsKey(key)) {
				List[] listOfChannelTreeNodes = (List[])mapOfChannelTreeNodes.get(key);
				updateNodeFlag(listOfChannelTreeNodes, nodeID);
			}
		}
	}
	private void updateNodeFlag(List[] listOfChannelTreeNodes, int nodeID) {
		for (int i = 0; i < listOfChannelTreeNodes.length; i++) {
			List formTreeValues = listOfChannelTreeNodes[i];
			if (formTreeValues != null) {
				for (int j = 0; j < formTreeValues.size(); j++) {
					FORM_TREE_VALUE_Transportable t = (FORM_TREE_VALUE_Transportable)formTreeValues.get(j);
					// Sets flags to 2 on the first node with this ID in each channel. These are
					// the stored originals, so the flag appears in the next merged copy.
					if (t.getNodeID() == nodeID) {
						t.setFlags(2);
						break;
					}
				}
			}
		}
	}
}
