/*
 * Decodes an end-call event from raw bytes: unpack reads fixed fields in wire order after the base
 * header, then checks at most one optional tagged field, and the getters and log expose what was
 * read.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

/*
 * 
 * CallEventTypeID = END_CALL_EVENT
 * field(CTI_INT, 0, Reserved)
 * field(CTI_SHORT, 1, ConnectionDeviceType)
 * field(CTI_INT,2,CallID)
 * field(CTI_STRING,3,ConnectionDeviceID
 */
public class EndCallEvent extends UCCXRawMessage
{
	private int connectionDeviceType;
	private long callID;
	private String connectionDeviceID;		
	
	public EndCallEvent(byte[] message)
	{
		super(message);
	}
	
	@Override
	public void unpack()
	{
		// The base unpack runs first; this event's fields are then read one after another in the
		// order they sit in the message.
		super.unpack();

		parseUInt();		// Reserved
		parseUShort();		// DeviceGroupSetInstance
		connectionDeviceType = parseUShort();
		callID = parseUInt();

		// Only one tagged field is examined; if no bytes remain or its tag is not 25,
		// connectionDeviceID stays null and log prints "null".
		if (hasMore())
		{
			int fieldTypeId = parseChar();
			// Connection device ID field
			if (fieldTypeId == 25)
			{
				connectionDeviceID = parseString();
			}
		}
	}
	
	public int getConnectionDeviceType()
	{
		return connectionDeviceType;
	}
	
	public long getCallID()
	{
		return callID;
	}
	
	public String getConnectionDeviceID()
	{
		return connectionDeviceID;
	}
	
	@Override
	public String log()
	{
		String logMsg = "**END_CALL_EVENT**";
		logMsg += '\n';
		logMsg += "ConnectionDeviceType: ";
		logMsg += connectionDeviceType;
		logMsg += '\n';
		logMsg += "CallID: ";
		logMsg += callID;
		logMsg += '\n';
		logMsg += "ConnectionDeviceID: ";
		logMsg += connectionDeviceID;			
		
		return logMsg;
	}		
}
