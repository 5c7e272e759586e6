package com.norlabex.interactionManager.providers.cisco.express.messages.mocks;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

/**
 * Message to simulate a QueryAgentStateConf message
 * 
 * Contains fields....
 * AgentState - 	UShort
 * NumCSQs			UShort
 * 	[for each queue system considered]
 * 		systemNumber	UInt
 * 		LoggedOn 		UInt
 * 		AvailableState	UShort
 * 		EnterTime		UInt
 * 		CallsAtAgent	UInt
 * 		CSQ 			UInt  (CSQ ID)
 */

public class MockQueryAgentStateConf extends UCCXRawMessage
{
	private int agentState;
	private int numCSQs;			
	
	public MockQueryAgentStateConf( int agentState)
	{
		super(37); // Id of the message we are mocking
		this.agentState = agentState;
		this.numCSQs = 1; // one CSQ entry is written in setUpMockMessage
	}
	
	/**
	 * Writes each field in the order a QueryAgentStateConf parser reads it, so adding or dropping
	 * a write shifts every later field. Only agentState varies; every other value is fixed.
	 */
	public void setUpMockMessage()
	{
		// Pack the MessageTypeID
		super.pack();
		setUInt(getNextId());
		setUShort(this.agentState);
		setUShort(this.numCSQs);

	
		// For now we are mocking a system number parameter with value 1
		setUInt(1L);
		
		// Exponent value which with LoggedOn value is used to convert.
		// Not used in our code
		setUInt(0L);

		// UCCX mocked code sets this to "matchMakingState"
		setUShort(0);

		// UCCX mocked code Enter time
		setUInt(0L);
		// Number of calls at agent -- not used
		setUInt(0L);
		
		// We only have one CSQ ID is the one we want to get agent state for
		setUInt(1L);
		
		// CSQ Name
		setString(5, "12");
		// AgentID
		setString(4, "123");
		// AgentName -- NOT USED
		setString(6, "123");
		
		// Tag 194 is the agent ID tag that OpenReq and OpenConf also use.
		setString(194, "1");
		
		// AgentSessionTimeOnCSQ
		setUInt(1L);
		// Service Level 
		setUInt(0L);
		// Service LevelCall
		setUShort(0);
		
		// Logged On  -- agent can be in any state except logout
		setUShort(1);
		
		// Runs after the last field is written, as in every pack() in these messages.
		compactMessage();		
	}	
}
