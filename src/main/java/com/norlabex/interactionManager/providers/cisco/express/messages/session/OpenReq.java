package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.constants.Masks;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

/**
 * Open Request is the first message sent by a client in order to begin 
 * a session.  The fields are:
 *  - MessageTypeID
 *  - Invoke ID
 *  - Client Version Number
 *  - Idle Timeout
 *  - Reserved
 *  - Services Mask
 *  - Call Message Mask
 *  - Agent State Mask
 *  - Config Message Mask
 *  - Agent Peripheral Name
 *  - Call Mgr Version
 *  - Region
 *  - Client ID
 *  - Password
 *  - Signature
 *  - Agent Extension
 *  - Agent Instrument
 *  - Agent ID 
 */

public class OpenReq extends UCCXRawMessage {

	private static final int TYPE_ID = 3;

	private String clientId = "";
	private String password = "";
	private String signature = "";
	private String agentExtension = "";
	private String agentInstrument = "";
	private String agentId = "";

	/**
	 * agentId is sent as both client ID and agent ID, and place as both extension and instrument.
	 * The signature is always empty.
	 */
	public OpenReq(String agentId, String password, String place) {
		super(TYPE_ID);
		this.clientId = agentId;
		this.password = password;
		this.signature = "";
		this.agentExtension = place;
		this.agentInstrument = place;
		this.agentId = agentId;

	}

	/**
	 * Writes the fields in the order listed above, with the fixed integers before the tagged
	 * strings. Returns false if the result was truncated.
	 */
	@Override
	public boolean pack() throws BufferOverflowException {
		super.pack();

		int id = this.getNextId();
		// Invoke ID
		setUInt(id);

		setUInt(getVersionNumber());

		// Idle timeout
		setUInt(getIdleTimeout());

		// Reserved
		setUInt(0L);

		// services mask
		setUInt(Masks.getServicesMask());

		// Call message mask
		setUInt(Masks.getCallMessageMask());

		// Agent state mask
		setUInt(Masks.getAgentStateMask());

		// Config Mask
		setUInt(Masks.getConfigMessageMask());

		// Agent peripheral name -- not specified by the client
		setUInt(0L);

		// Call Mgr Version
		setUInt(0L);

		// Default "region" for the system specification
		setUInt(0L);

		// OpenConf uses the same tags 4, 6 and 194 for the fields it returns.
		setString(1, clientId);
		setUnspec(2, password);
		setString(3, signature);

		setString(4, agentExtension);
		setString(6, agentInstrument);
		setString(194, agentId);

		compactMessage();

		return !isTruncated();
	}
}
