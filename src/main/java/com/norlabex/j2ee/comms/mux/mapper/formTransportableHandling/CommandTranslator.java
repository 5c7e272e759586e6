/*
 * Keeps a command's form ID in its integer CommandArg field, so the map and unmap steps inherited
 * from TransTranslator translate that one value through the shared ID map.
 */
package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.j2ee.comms.mux.IIDMap;

public class CommandTranslator extends TransTranslator
{

	/**
	 * @param formMapper
	 * @param transportable
	 */
	public CommandTranslator(IIDMap formMapper, Transportable transportable)
	{
		super(formMapper, transportable);
		// Checked after super has stored the transportable; a null transportable also fails
		// instanceof, so the casts in the getter and setter below cannot fail.
		if(!(originalTransportable instanceof COMMAND_Transportable))
		{
			throw new IllegalArgumentException("CommandTranslator class only accepts COMMAND_Transportable objects");
		}
	}
	
	public int getFormID(Transportable t)
	{
		COMMAND_Transportable commandTransportable = (COMMAND_Transportable)originalTransportable;
		return commandTransportable.CommandArg;	
	}
	
	public boolean setFormID(Transportable t, int translatedID)
	{
		COMMAND_Transportable commandTransportable = (COMMAND_Transportable)originalTransportable;
		commandTransportable.CommandArg = translatedID;
		return true;
	}

}
