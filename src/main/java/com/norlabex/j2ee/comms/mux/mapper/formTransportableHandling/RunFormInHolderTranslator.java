package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.j2ee.comms.mux.IIDMap;

public class RunFormInHolderTranslator extends CommandTranslator
{
	
	public RunFormInHolderTranslator(IIDMap iDMap, Transportable transportable)
	{
		super(iDMap, transportable);
	}

	/**
	 * Maps both the parent form ID and the child form ID of the command
	 */
	@Override
	public Transportable mapTransportable()
	{
		// The parent form ID in CommandArg is mapped without the -1 check the base class uses;
		// mapFormID leaves only 0 unchanged.
		int originalParentFormID = getFormID(originalTransportable);
		int mappedParentFormID = mapFormID(originalParentFormID);
		setFormID(originalTransportable,mappedParentFormID);
		
		
		int originalChildFormID = getChildFormID(originalTransportable);
		// -1 means CommandCharArg was null or not numeric, and it is kept as sent.
		if(originalChildFormID != -1)
		{
			//form has a child ID, so remap it
			int mappedChildFormID = mapFormID(originalChildFormID);
			setChildFormID(originalTransportable,mappedChildFormID);
		}
		
		return originalTransportable;
	}

	private void setChildFormID(Transportable originalTransportable, int mappedChildFormID)
	{
		COMMAND_Transportable t = (COMMAND_Transportable)originalTransportable;
		t.CommandCharArg = ""+ mappedChildFormID;
	}

	private int getChildFormID(Transportable originalTransportable)
	{
		COMMAND_Transportable t = (COMMAND_Transportable)originalTransportable;
		int childFormID = -1;
		try
		{
			childFormID = Integer.parseInt(t.CommandCharArg);
		}
		catch(NumberFormatException e)
		{
			//not numeric, so there is no child form ID
		}
		return childFormID;
	}
	
	public Transportable unmapTansportable()
	{
		
		int originalParentFormID = getFormID(originalTransportable);
		// Reverses mapTransportable on the same two fields, parent first and then child.
		int unmappedParentFormID = unmapFormID(originalParentFormID);
		setFormID(originalTransportable,unmappedParentFormID);
		
		
		int originalChildFormID = getChildFormID(originalTransportable);
		if(originalChildFormID != -1)
		{
			//form has a child ID, so unmap it
			int unmappedChildFormID = unmapFormID(originalChildFormID);
			setChildFormID(originalTransportable,unmappedChildFormID);
		}
		
		return originalTransportable;
	}

}
