package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class OpenConf extends UCCXRawMessage
{
	private long servicesGranted;
	/**
	 * Filled from the CTI_BOOLEAN field and logged as UnifiedCCXOnline.
	 */
	private boolean isCRSOnline;
	private int agentState;
	private String agentExtension;
	private String agentInstrument;
	private String agentId;

	public OpenConf(byte[] message)
	{
		super(message);
	}

	/**
	 * The OpenConf message is read as follows:<br>
	 * CTI_INT ServicesGranted<br>
	 * CTI_INT RegistrationGranted<br>
	 * CTI_INT SystemBuildNumber<br>
	 * CTI_INT DefaultCallMgrVersion<br>
	 * CTI_BOOLEAN UnifiedCCXOnline<br>
	 * CTI_SHORT NumberOfServices<br>
	 * CTI_SHORT AgentState<br>
	 * field(CTI_STRING, 4, AgentExtension)<br>
	 * field(CTI_STRING, 6, AgentInstrument)<br>
	 * field(CTI_STRING, 194, AgentID)<br> 
	 */
	@Override
	public void unpack()
	{
		super.unpack();
		// Unused fixed fields below are still read so later fields start at the right offset.
		// Removing a read misaligns everything after it.
		servicesGranted = parseUInt();

		// Registration granted -- not used
		parseUInt();		

		// System build info number  -- not used
		parseUInt();		
		
		// Default call manager version - -not used
		parseUInt();		
		
		isCRSOnline = parseBool();
		
		// Number of Services 
		parseUShort();
		
		// The agent state
		agentState = parseUShort();
		
		// Tagged fields follow the fixed part in any order until the data runs out. A repeated tag
		// keeps the last value, and an absent tag leaves its field null, which log() prints as
		// "null".
		while (hasMore()) 
		{
			// These tag numbers match those OpenReq writes for extension (4), instrument (6) and
			// agent ID (194).
			int fieldTypeID = parseUChar();
			switch (fieldTypeID) 
			{
				case 4 : // agent extension
					agentExtension = parseString();
					break;
				case 6 : // agent instrument
					agentInstrument = parseString();
					break;
				case 194 : // agent id
					agentId = parseString();
					break;
			}
		}
		
	}

	public long getServicesGranted()
	{
		return servicesGranted;
	}

	public boolean isCrsOnline()
	{
		
		return isCRSOnline;
	}

	public int getAgentState()
	{
		return agentState;
	}

	public String getAgentExtension()
	{
		return agentExtension;
	}

	public String getAgentInstrument()
	{
		return agentInstrument;
	}

	public String getAgentId()
	{
		return agentId;
	}

	@Override
	public String log()
	{
		String logMsg = "**OPEN_CONF**";
		logMsg += '\n';
		logMsg += "InvokeID: ";
		logMsg += invokeID;
		logMsg += '\n';
		logMsg += "ServicesGranted: ";
		logMsg += servicesGranted;
		logMsg += '\n';
		logMsg += "UnifiedCCXOnline: ";
		logMsg += isCRSOnline;
		logMsg += '\n';
		logMsg += "AgentState: ";
		logMsg += agentState;
		logMsg += '\n';
		logMsg += "AgentExtension: ";
		logMsg += agentExtension;
		logMsg += '\n';
		logMsg += "AgentInstrument: ";
		logMsg += agentInstrument;
		logMsg += '\n';
		logMsg += "AgentID: ";
		logMsg += agentId;
		logMsg += '\n';
		return logMsg;
	}
}
