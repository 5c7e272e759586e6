package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

// Response from CCX to a heartbeat message

public class HeartbeatConf extends UCCXRawMessage
{
	/**
	 * Carries no fields beyond the base message, so nothing extra is parsed.
	 */
	public HeartbeatConf(byte[] message)
	{
		super(message);
	}
	
}
