package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.j2ee.comms.mux.IIDMap;

/**
 * For this command the inner form ID is in CommandArg, and the parent form ID is a decimal string
 * in CommandCharArg.
 */
public class PopDownFormTranslator extends CommandTranslator
{
	
	/**
	 * @param map
	 * @param transportable
	 */
	public PopDownFormTranslator(IIDMap map, Transportable transportable)
	{
		super(map, transportable);
	}

	@Override
	public Transportable mapTransportable()
	{
		// The inner form ID is always mapped; mapFormID leaves 0 as 0.
		int innerFormID = getInnerFormID(originalTransportable);
		int mappedInnerFormID = mapFormID(innerFormID);
		setMappedInnerFormID(originalTransportable,mappedInnerFormID);
		
		int parentFormID = getFormID(originalTransportable);
		// -1 means CommandCharArg was null or not numeric, and it is then left as it is.
		if(parentFormID != -1)
		{
			//if there is a parent form ID for this form, definitly need to map
			//if the parent form is 0 then no mapping is to occur
			int mappedParentFormID = mapFormID(parentFormID);
			setParentFormID(originalTransportable,mappedParentFormID);
		}
		
		return originalTransportable;

	}

	/**
	 * Custom getter to read the parent form ID from the transportable.  
	 * 
	 * For a transportable to be mapped like this, the parent form ID is stored
	 * in the CommandCharArg as a string and not as an int.
	 * 
	 * @param t
	 * 
	 * @return the parent form id, -1 if one was not found
	 */
	@Override
	public int getFormID(Transportable t)
	{
		COMMAND_Transportable command = (COMMAND_Transportable) t;
		String commandCharArg = command.CommandCharArg;
		int parsedValue = -1;
		try
		{
			// parseInt throws NumberFormatException on null too, so a null char argument also
			// yields -1.
			parsedValue = Integer.parseInt(commandCharArg);
		}
		catch (NumberFormatException e)
		{
			// do nothing because we way return -1 
		}
		return parsedValue;
	}
	
	/**
	 * set the mapped inner form ID that was attained from the mapping search 
	 * or generation on the original transportable.
	 * @param originalTransportable
	 * @param mappedInnerFormID
	 */
	private void setMappedInnerFormID(Transportable originalTransportable, int mappedInnerFormID)
	{
		COMMAND_Transportable command = (COMMAND_Transportable)originalTransportable;
		command.CommandArg = mappedInnerFormID;
	}

	/**
	 * gets the inner form ID from the transportable so it can be mapped 
	 * 
	 * @param originalTransportable
	 * @return the inner form ID
	 */
	private int getInnerFormID(Transportable originalTransportable)
	{
		COMMAND_Transportable command = (COMMAND_Transportable)originalTransportable;
		return command.CommandArg;
	}
	
	
	private void setParentFormID(Transportable t, int parentFormID)
	{
		COMMAND_Transportable command = (COMMAND_Transportable)t;
		// Written back as a decimal string, so getFormID can parse it again.
		command.CommandCharArg = parentFormID+"";
	}
}
