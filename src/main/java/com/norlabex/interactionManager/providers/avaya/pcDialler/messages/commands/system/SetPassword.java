/*
 * Builds the password change command from a user id, the current password and the new password,
 * sent as three segment fields; the raw-bytes constructor wraps a received message instead.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SetPassword extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTSetPassword";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 3;

	private String userId;
	private String currentPassword;
	private String newPassword;
	
	public SetPassword(String userId, String currentPassword, String newPassword) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.userId = userId;
		this.currentPassword = currentPassword;
		this.newPassword = newPassword;
		
	}
	
	public SetPassword(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		// The three values are added in this order, which matches the NUM_SEGMENTS of 3; changing
		// the order changes which field carries which value.
		addSegmentFieldValue(userId);
		addSegmentFieldValue(currentPassword);
		addSegmentFieldValue(newPassword);
		
		finaliseMarshalling();
		
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}
