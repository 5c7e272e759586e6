/*
 * Builds an outgoing AGTTransferCall command of type C that carries one phone number field, or
 * wraps a received raw message. The marshal method writes the number between the base marshal call
 * and finalisation, and accept hands the message to the visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class TransferCall extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTTransferCall";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String phoneNumber;
	
	public TransferCall(String phoneNumber) {
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.phoneNumber = phoneNumber;		
	}
	
	public TransferCall(byte[] rawMessage)
	{
		super(rawMessage);
	}
	
	@Override
	public void marshal() {
		// The base header must be written before the single number field, and finaliseMarshalling
		// closes the message once the field is in place.
		super.marshal();
		addSegmentFieldValue(phoneNumber);
		finaliseMarshalling();
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}
