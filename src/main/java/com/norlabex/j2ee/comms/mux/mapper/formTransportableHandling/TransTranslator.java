package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.channel.multiClient.DotStripper;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.mux.IIDMap;

public abstract class TransTranslator implements ITransTranslator
{

	protected IIDMap iDMap;
	protected Transportable originalTransportable;
	
	public TransTranslator(IIDMap iDMap, Transportable originalTransportable)
	{
		this.iDMap = iDMap;
		this.originalTransportable = originalTransportable;
	}

	/**
	 * mutates the original transportable so that the data in it can go up the 
	 * stream that is attached to the mux channels
	 * 
	 * @return the transformed transportable 
	 */
	public Transportable mapTransportable()
	{
		int inputFormID = -1;
		inputFormID = getFormID(originalTransportable);
		// The returned object is the one given at construction, changed in place.
		Transportable outputTrans = originalTransportable;
		// -1 from getFormID means there is no form ID, and the transportable is returned
		// unchanged.
		if (inputFormID != -1)
		{
			// map the input formID to the mux's internal namespace
			int mappedFormID = mapFormID(inputFormID);
			ShipsLog.out.asDebug("Mapping from [" + inputFormID + "] to [" + mappedFormID
					+ "] for transportable type [" + new DotStripper(originalTransportable.getClass()) + "]");
			setFormID(outputTrans, mappedFormID);
		}
		return outputTrans;

	}

	public Transportable unmapTansportable()
	{
		int inputFormID = getFormID(originalTransportable);
		Transportable outputTrans = originalTransportable;
		if (inputFormID != -1)
		{
			// unmap the input formID from the mux's internal namespace
			int unmappedFormID = unmapFormID(inputFormID);
			ShipsLog.out.asDebug("Unmapping from [" + inputFormID + "] to [" + unmappedFormID
					+ "] for transportable type [" + new DotStripper(originalTransportable.getClass()) + "]");
			setFormID(outputTrans, unmappedFormID);
		}
		return outputTrans;
	}
	
	
	/**
	 * map the  form ID into the local channels ID
	 * 
	 * @param original the original form ID to either find in map or add to it
	 * 
	 * @return the mapped form ID
	 */
	protected int mapFormID(int original)
	{
		int mapped = original;
		// Form ID 0 is never put in the map and always comes back as 0.
		if(original != 0)
		{
			//exclude form ID 0 from the mapping effort
			mapped =	iDMap.getMappedID(original);
			// -1 means no pair yet. A new ID is allocated and stored, so later calls with the same
			// original return the same mapped ID.
			if(mapped == -1)
			{
				mapped = iDMap.getNextMappedID();
				iDMap.addIDPair(original,mapped);
			}
		}
		return mapped;
	}
	
	/**
	 * unmap a form ID into it the original ID for which the client code will
	 * know what to do with
	 * 
	 * @param mapped the form ID that came from the local channel mapping code
	 * 
	 * @return the original formID that the client code will use from the mapped ID
	 */
	
	protected int unmapFormID(int mapped)
	{
		return iDMap.getOriginalID(mapped);
	}
}
