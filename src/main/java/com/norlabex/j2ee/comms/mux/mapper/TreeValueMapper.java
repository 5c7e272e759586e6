package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMappedHandler;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.j2ee.comms.mux.IDMap;
import com.norlabex.j2ee.comms.mux.IIDMap;

/**
 * Mapper object used to transform tree value streams and to recognise client events that fire
 * when nodes in a tree form on the client tier are expanded or collapsed.
 * 
 *
 */
public class TreeValueMapper implements IMapper, IMappedHandler
{

	private FormComponentIdentifier treeID;
	
	private int parentNodeID;
	
	private IIDMap iDMap;
	
	private IMapper formIDMapper;
	
	/**
	 * The channel ID sits in the upper 16 bits, so equal node IDs from different channels map to
	 * different values.
	 */
	private int shiftedChannelID;	
	
	public TreeValueMapper(int channelID, FormComponentIdentifier treeID, int parentNodeID, IMapper formIDMapper)
	{
		this.treeID = treeID;
		this.parentNodeID = parentNodeID;
		// Holds the node ID pairs for this tree only; form IDs go through formIDMapper instead.
		iDMap = new IDMap(1000,10000);
		this.formIDMapper = formIDMapper;
		shiftedChannelID = channelID << 16; 
	}

	/**
	 * Maps the tree value transportables in the given grasp stream.
	 * 
	 * @param origDescriptor the original grasp stream
	 * 
	 * @return a grasp stream with the tree value transportables mapped, or the original
	 * stream if it holds no tree values.   
	 */
	public SendCommandDescriptor map(SendCommandDescriptor origDescriptor)
	{
		SendCommandDescriptor mappedDescriptor = origDescriptor;

		// Only code 133 descriptors are rewritten, and each element must then be a
		// FORM_TREE_VALUE_Transportable.
		if (MapperManagerFactory.TREE_VALUE_MAPPER_ID == origDescriptor.getTransportCode().intValue())
		{
			Transportable[] origTransportables = origDescriptor.getTransportables();
			Transportable[] mapdTransportables = new Transportable[origTransportables.length];

			for (int j = 0; j < origTransportables.length; j++)
			{
				FORM_TREE_VALUE_Transportable transportable = (FORM_TREE_VALUE_Transportable) origTransportables[j];
				mapdTransportables[j] = mapTreeValue(transportable);
			}

			// The transportables were changed in place, so the originals hold the mapped values
			// too.
			mappedDescriptor = new SendCommandDescriptor(MapperManagerFactory.TREE_VALUE_MAPPER_ID, mapdTransportables);
		}
		return mappedDescriptor;

	}	
	
	/**
	 * map the formID and nodeID that occur in context of a channel event that is
	 * generated when a client creates sub nodes on the client tree.
	 * 
	 * @param t the tree value to map
	 * @return the mapped tree value
	 */
	private FORM_TREE_VALUE_Transportable mapTreeValue(FORM_TREE_VALUE_Transportable t)
	{
		//check to see if client tree is owned by this mapper or not.
		//if it is then do specific mapping otherwise just delegate to 
		//a top level mapper to figure it out
		if(t.FormID == -1000 && t.ObjectID == -2000)
		{
			//host specific modifications to a tree (ie. one of the host tier trees
			t.ObjectID = treeID.getFormComponentID();
			t.FormID = treeID.getParentFormID();
			
			// -100 marks the tree's root, which becomes the parentNodeID given at construction.
			if(t.ParentID == -100)
			{
				//check to see if the parent node of the item to be added IS the
				//root node
				t.ParentID = parentNodeID;
			}
			else
			{
				//add item sub item under the item reference by ParentID
				t.ParentID = iDMap.getMappedID(t.ParentID);
			}

			// The parent is looked up before this node is added, so a parent node must come in an
			// earlier value than its children.
			remapNodeID(t);
			
			if(t.ObjectName == null)
			{
				//default the component name to the tree's name
				t.ObjectName = treeID.getName();
			}

		}
		else
		{
			// Values for trees not owned here only have their form ID mapped; node IDs are kept.
			t.FormID = formIDMapper.getMappedID(t.FormID);
		}
		return t;
	}

	private void remapNodeID(FORM_TREE_VALUE_Transportable transportable)
	{
		int origNodeID = transportable.NodeID;
		int mappedNodeID = iDMap.getMappedID(origNodeID);

		// -1 means no pair yet. An existing pair is reused, so a node keeps one mapped ID.
		if (mappedNodeID == -1)
		{
			//id not already mapped
			mappedNodeID = shiftedChannelID | origNodeID;
			iDMap.addIDPair(origNodeID, mappedNodeID);
		}
		transportable.NodeID = mappedNodeID;	
	}	
	
	public SendCommandDescriptor unmap(SendCommandDescriptor graspStream)
	{
		// Always returns null.
		return null;
	}
	
	
	public boolean isMapped(Transportable t)
	{
		boolean isMapped = false;
		if (t.code() == 128)
		{
			CLIENT_EVENT_Transportable clientEvent = (CLIENT_EVENT_Transportable) t;
			int eventType = clientEvent.EventType;

			switch (eventType)
			{
			//tree node expand/collapse events
			case 16:
			case EventType.TREE_EXPAND:

				// An event on this tree counts only if its node ID is one this mapper produced. An
				// event on another form counts if formIDMapper knows its parent form ID.
				if (clientEvent.ObjectID == treeID.getFormComponentID()
						&& clientEvent.ParentID == treeID.getParentFormID())
				{
					isMapped = (iDMap.getOriginalID(clientEvent.SubObjectID) != -1);
				}
				else
				{
					isMapped = (formIDMapper.getOriginalID(clientEvent.ParentID) != -1);
				}
				break;
			}
		}
		return isMapped;
	}	
	
	public int getMappedID(int originalID)
	{
		return iDMap.getMappedID(originalID);
	}
	
	public int getOriginalID(int mappedID)
	{
		return iDMap.getOriginalID(mappedID);
	}

	public FormComponentIdentifier getMappedComponentIdentifier()
	{
		return treeID;
	}	

}
