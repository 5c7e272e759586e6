package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;

/**
 * UnMapper for client events that are of the tree class
 * 
 *
 */
public class TreeEventUnMapper implements IMapper
{
	private IMapper formIDMapper;
	private IMapper treeNodeMapper;
	private FormComponentIdentifier treeID;
	
	public TreeEventUnMapper(IMapper formIDMapper, IMapper treeNodeMapper, FormComponentIdentifier treeID)
	{
	
		this.formIDMapper = formIDMapper;
		this.treeNodeMapper = treeNodeMapper;
		this.treeID = treeID;
	}
	
	public FormComponentIdentifier getMappedComponentIdentifier()
	{
		return treeID;
	}

	/**
	 * This mapper only maps Compount IDs and does not map generic IDs.
	 * 
	 * @param originalID The original ID to be mapped
	 * 
	 * @return always -1 
	 */
	public int getMappedID(int originalID)
	{
		return -1;
	}
	
	/**
	 * Not implemented
	 * 
	 * @param originalStream stream of un mapped grasp events
	 * 
	 * @return always null 
	 */
	public SendCommandDescriptor map(SendCommandDescriptor originalStream)
	{
		return null;
	}

	
	public SendCommandDescriptor unmap(SendCommandDescriptor mappedDescriptor)
	{

		// Only the descriptor's single transportable is read, and it must be a
		// CLIENT_EVENT_Transportable.
		CLIENT_EVENT_Transportable trans = (CLIENT_EVENT_Transportable) mappedDescriptor.getTransportable();
		// An event on this tree's form gets back the -1000 / -2000 pair that
		// TreeValueMapper.mapTreeValue recognises, and its node ID is turned back into the
		// client's.
		if(treeID.getParentFormID() == trans.ParentID)
		{
			trans.ParentID = -1000;
			trans.ObjectID = -2000;
			trans.SubObjectID = treeNodeMapper.getOriginalID(trans.SubObjectID);
		}
		else
		{
			// Events from other forms only have their parent form ID unmapped; ObjectID and
			// SubObjectID are kept.
			trans.ParentID = formIDMapper.getOriginalID(trans.ParentID);
		}
		return new SendCommandDescriptor(trans);
	}
	
	/**
	 * Not implemented
	 */
	public  int getOriginalID(int mappedID)
	{
		return -1;
	}
	

}
