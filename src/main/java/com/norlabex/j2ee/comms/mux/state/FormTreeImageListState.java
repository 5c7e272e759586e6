package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.client.grasp.FORM_TREE_IMAGE_LIST_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.util.key.IntIntKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IMuxState implementation for FormTreeImageList_Transportables, channels images in a similar fashion
 * to the trees.  Each icon list maps back to a single formID, objectID pair
 * 
 */
public class FormTreeImageListState implements IMuxStateHolder{
	              
	/**
	 * Map of images for a given formID, objectID pair
	 * 
	 * Key is IntIntKey instance
	 * Value is an array of List's, indexed by ChannelID
	 */
	private Map channelFormTreeImageLists = new HashMap();
	
	 /**
     * Discards the image list of the given channel and returns a list holding a
     * descriptor with the combined images of the remaining channels, if there are any.
     */
    public List getStateCleanUpDescriptorsForChannel(int parentFormID, int componentID, int channelID) {
    	// The key is (parentFormID, componentID). It must equal the FormID and ObjectID of the
    	// channel's images for their lists to be found.
    	IntIntKey key = new IntIntKey(parentFormID, componentID);
    	List[] treeImageList = (List[])channelFormTreeImageLists.get(key);
    	List descriptorList = new ArrayList();
        if(treeImageList != null) {
        	// Only this channel's slot is cleared. The per-key array stays in the map even when
        	// every slot is null, so combinedChannelList can still read it.
        	treeImageList[channelID] = null;
        	
        	FORM_TREE_IMAGE_LIST_Transportable[] transportables = combinedChannelList(key);
        	// When no other channel has images, no descriptor is added and the returned list is
        	// empty.
        	if(transportables != null && transportables.length != 0) {
        		// 134 is the form tree image list transport code
        		SendCommandDescriptor descriptor = new SendCommandDescriptor(MuxStateManagerFactory.FORM_TREE_IMAGE_LIST, transportables);
        		descriptorList.add(descriptor);
        	}
        }
        
        return descriptorList;
    }
    
    /**
     * Update the current state as well as return an updated SendCommandDescriptor with the correct contents.
     * If the descriptor contains no images, the descriptor is returned unchanged.
     */
    public SendCommandDescriptor updateAndReturnCurrentState(int channelID, SendCommandDescriptor descriptor) {
    	// The descriptor must hold FORM_TREE_IMAGE_LIST_Transportable objects, or the cast fails.
    	// An empty array leaves the state untouched.
    	FORM_TREE_IMAGE_LIST_Transportable[] images = (FORM_TREE_IMAGE_LIST_Transportable[])descriptor.getTransportables();
    	SendCommandDescriptor returnedDescriptor = descriptor;
    	
    	if(images.length > 0) {
    		// All images in the descriptor are filed under the first image's FormID and ObjectID.
    		IntIntKey key = getKey(images[0]);
    		
    		List[] channelFormTreeImageList = (List[])channelFormTreeImageLists.get(key);
    		
    		if(channelFormTreeImageList == null) {
    			// 10 slots, so channelID must be 0 to 9.
    			channelFormTreeImageList = new List[10];
    			channelFormTreeImageLists.put(key, channelFormTreeImageList);
    		}
    		// Replaces the channel's earlier list with a fixed-size view over the received array.
    		channelFormTreeImageList[channelID] = Arrays.asList(images);
    		
    		FORM_TREE_IMAGE_LIST_Transportable[] combinedList = combinedChannelList(key);
    		// The returned descriptor holds every channel's images, not just this channel's.
    		returnedDescriptor = new SendCommandDescriptor(MuxStateManagerFactory.FORM_TREE_IMAGE_LIST, combinedList);
    	}
    	
    	return returnedDescriptor;
    }
    
    /**
     * Return the image lists of all channels for the key combined into a single array,
     * renumbering the image IDs in order
     */
    public FORM_TREE_IMAGE_LIST_Transportable[] combinedChannelList(IntIntKey key) {
    	// The key must already be stored. An unknown key gives null here and the loop throws
    	// NullPointerException.
    	List[] channelFormTreeImageList = (List[])channelFormTreeImageLists.get(key);
    	List combinedImageList = new ArrayList();
    	int currentCount = 0;
    	
    	for(int i=0; i<channelFormTreeImageList.length; i++) {
    		List channelImageList = channelFormTreeImageList[i];
    		
    		if(channelImageList != null) {
    			//reset the image id's in a straight, correct order
    			for(int j=0; j<channelImageList.size(); j++) {
    				FORM_TREE_IMAGE_LIST_Transportable image = (FORM_TREE_IMAGE_LIST_Transportable)channelImageList.get(j);
    				// IDs are rewritten on the stored image objects each time the lists are
    				// combined. For example, channel 0 with 3 images and channel 2 with 2 images
    				// get IDs 0 to 2 and 3 to 4.
    				image.ImageID = currentCount++;
    			}
	    		combinedImageList.addAll(channelImageList);
    		}
    	}
    	
    	return (FORM_TREE_IMAGE_LIST_Transportable[])combinedImageList.toArray(new FORM_TREE_IMAGE_LIST_Transportable[0]);
    }
    
    /**
     * Return the list for a specific formID, objectID pair, on a single channel
     * 
     * @param formID
     * @param objectID
     * @param channelID
     * @return the channel's image list, or null if there is none
     */
    public List getListForChannel(int formID, int objectID, int channelID) {
    	List channelImageList = null;
    	IntIntKey key = new IntIntKey(formID, objectID);
    	List[] channelImageLists = (List[])channelFormTreeImageLists.get(key);
    	
    	if(channelImageLists != null) {
    		// channelID must be 0 to 9.
    		channelImageList = channelImageLists[channelID];
    	}
    	
    	return channelImageList;
    }
    
    /**
     * Builds the key from an image's form and object IDs
     */
    private IntIntKey getKey(Transportable transportable) {
    	FORM_TREE_IMAGE_LIST_Transportable image = (FORM_TREE_IMAGE_LIST_Transportable)transportable;
    	return new IntIntKey(image.FormID, image.ObjectID);
    }

	/**
	 * Unimplemented, the state is updated by updateAndReturnCurrentState
	 */
	public void updateCurrentState(int channelID, SendCommandDescriptor sendCommandDescriptor) {
	}
}
