package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;

public class TransportableToMapperTranslator
{
	/**
	 * 14 << 16 = 0xE0000; the command ID fills the low 16 bits.
	 */
	private static final int COMMAND_BITSHIFTED = 14 << 16;
	/**
	 * 128 << 16 = 0x800000 (8388608); the event type fills the low 16 bits.
	 */
	private static final int CLIENT_EVENT_BITSHIFTED = 128 << 16;
	
	
	/**
	 * 
	 * Get the Mapper ID code for a given transportable.
	 * 
	 * An example of mapping that occurs with transportables is where we have many
	 * commands which we know we want to map in a generic way, but not all commands
	 * we may need to map in the same way.  This means that when a COMMAND transportable
	 * comes into the mapper, we create a pseuod sub ID using the actual command ID.
	 * Commands with the same command ID get the same mapper ID, and commands with
	 * a different command ID get a different one.  CLIENT_EVENT transportables are
	 * handled the same way using the event type.
	 * 
	 * @param transportable THe transportable for which to get the mapper ID
	 * 
	 * @return the mapper ID for the given transportable
	 */
	public int getMapperID(Transportable transportable)
	{
		int mapperID = -1;
		// The casts rely on code 14 always being a COMMAND_Transportable and code 128 always being
		// a CLIENT_EVENT_Transportable.
		switch(transportable.code())
		{
		case 14:
			mapperID = getCommandMapperID((COMMAND_Transportable)transportable);
			
			break;
			
		case 128:
			mapperID=getClientEventMapperID((CLIENT_EVENT_Transportable)transportable);
			break;
		default:
			// Any other transport code is used as its own mapper ID, unshifted.
			mapperID = transportable.code();
			break;
		}
		return mapperID;
	}
	

	/**
	 * get the mapper ID for the given command transportable.  Take the basic trans code
	 * shifted into the upper bits, then take bitwise OR with the command ID.
	 * 
	 * @param transportable the command for which to get the mapper ID
	 * 
	 * @return the mapper ID for the given command 
	 */
	private int getCommandMapperID(COMMAND_Transportable transportable)
	{
		// Example: CommandID 692 (0x2B4) gives 0xE02B4, which is
		// RunFormInHolderMapper.RUN_FORM_IN_HOLDER, and 716 gives 0xE02CC. IDs must be
		// non-negative and below 65536, or the OR sets bits in the code part.
		int mapperID=COMMAND_BITSHIFTED | transportable.CommandID;
		return mapperID;
	}
	
	
	/**
	 * get the mapper ID for the given client event.  Take the basic trans code
	 * shifted into the upper bits, then take bitwise OR with the event type.
	 * 
	 * @param transportable the client event for which to get the mapper ID
	 * 
	 * @return the mapper ID for the given client event 
	 */
	private int getClientEventMapperID(CLIENT_EVENT_Transportable transportable)
	{
		// Example: EventType 16 gives 0x800010.
		int mapperID=CLIENT_EVENT_BITSHIFTED | transportable.EventType;
		return mapperID;
	}
	
}
