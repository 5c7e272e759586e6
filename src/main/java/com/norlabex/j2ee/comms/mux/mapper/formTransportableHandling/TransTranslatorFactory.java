/*
 * Picks a translator by the transportable's code and, for commands, by the command ID. Every
 * translator here that uses an ID map gets the one map passed to the constructor, so an ID mapped
 * through one translator is found again by the others.
 */
package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.j2ee.comms.mux.IIDMap;

public class TransTranslatorFactory implements ITransTranslatorFactory
{

	private IIDMap iDMap;
	
	public TransTranslatorFactory(IIDMap iDMap)
	{
		this.iDMap = iDMap;
	}

	public ITransTranslator createTransportableTranslator(Transportable transportable)
	{
		ITransTranslator translator = null;
		switch(transportable.code())
		{
			case 14:
				translator = createCommandTranslator((COMMAND_Transportable)transportable);
				break;
			// Transportables that are not commands use reflection to find a FormID field, or
			// failing that a ParentID field.
			default:
				translator = new DefaultTransTranslator(iDMap, transportable);
		}
		return translator;
	}

	private ITransTranslator createCommandTranslator(COMMAND_Transportable commandTransportable)
	{
		ITransTranslator translator = null;
		switch(commandTransportable.CommandID)
		{
			case 68:
				translator = new PopDownFormTranslator(iDMap,commandTransportable);
				break;
			// These commands map the parent ID in CommandArg and the child ID parsed from
			// CommandCharArg.
			case 692:
				translator = new RunFormInHolderTranslator(iDMap,commandTransportable);
				break;
			case 716:
				translator = new RunFormInHolderTranslator(iDMap,commandTransportable);
				break;
			// These three command IDs pass through unmapped.
			case 720:
				translator = new DoNothingTranslator(commandTransportable);
				break;
			case 722:
				translator = new DoNothingTranslator(commandTransportable);
				break;
			case 723:
				translator = new DoNothingTranslator(commandTransportable);
				break;
			// Any other command maps only the integer in CommandArg.
			default:
				translator = new CommandTranslator(iDMap,commandTransportable);
		}
		return translator;
	}

	

}
