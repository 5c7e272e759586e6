package com.norlabex.pk.bpd.grasp;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.channel.dialogue.ListItemMap;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

/**
 * This extension of an event allows for multiple values for the 
 * "Param1" component of a Client Event Transportable within a 
 * grasp. It is intended for use in lists and tree type components
 * where multiple values need to be returned from the client to the
 * server.
 */
public class GraspMultiEvent extends GraspEvent {
	private CLIENT_EVENT_Transportable[] transportables;
	
	public GraspMultiEvent() { }
	
	/**
	 * The constructor for the Multi event.
	 * @param transportables The array of transportables.
	 * @param kernelInstance The kernel (or graphics) instance that this form is located in.
	 */
	public GraspMultiEvent(CLIENT_EVENT_Transportable[] transportables, IEventTranslator kernelInstance) {
		// The inherited fields come from the last transportable, so an empty array throws here.
		// The array is kept, not copied.
		super(transportables[transportables.length-1], kernelInstance);		
		this.transportables = transportables;
	}
	
	public int getNumberOfTransportables() {
		return transportables.length;
	}
	
	public CLIENT_EVENT_Transportable getTransportable(int i) {
		return transportables[i];
	}

	public void performListSelection(ListDefinitionPrototype list) throws EcmaScriptException {
		for(int j = 0; j < getNumberOfTransportables(); j++) {
			CLIENT_EVENT_Transportable cet = getTransportable(j);
			int param = 0;
			try {
			  // An unparsable Param1 is logged and leaves param at 0, so that item is deselected.
			  param = Integer.parseInt(cet.Param1);	
			}
			catch(NumberFormatException nfe) {
				ShipsLog.out.asError(nfe);
			}
			
			if(param > 0) {
				list.selectItem(cet.SubObjectID, true);  
			}
			else {
				list.deselectItem(cet.SubObjectID, true);
			}  
		}
	}
	
	/**
	 * Will resolve - if it can - sub-object IDs for each 
	 * internal event.
	 * @return true if it managed to resolve at least one sub-object ID
	 */
	public boolean resolveSubObjectIDs(ListItemMap map) {
		if(map == null) {
			return false;
		}
		
		boolean success = false;		
		for(int j = 0; j < getNumberOfTransportables(); j++) {
			CLIENT_EVENT_Transportable cet = getTransportable(j);
			
			// Only a single match is applied: the sub object id is set and Param1 is rewritten to
			// "1", so a later performListSelection selects it. Unmatched entries keep their
			// values.
			int []indices = map.getIndices(cet.Param1);
			if(indices != null && indices.length == 1) {
				cet.SubObjectID = indices[0];
				cet.Param1 = "1";
				success = true;
			}
		}
		
		return success;
	}
}
