/*
 * Builds an outgoing command message with keyword AGTReleaseLine and type C that carries at most
 * one field, or wraps a received raw message of the same kind. Callers set the script label or
 * message number in the constructor, and marshal writes whichever one is present.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ReleaseLine extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTReleaseLine";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String scriptLabel = null;
	private String messageNumber = null;		
		
	public ReleaseLine(String scriptLabel, String messageNumber) {
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.scriptLabel = scriptLabel;
		this.messageNumber = messageNumber;
	}
	
	public ReleaseLine(byte[] rawMessage)
	{
		super(rawMessage);
	}
	
	@Override
	public void marshal() {
		super.marshal();
		// The script label wins when both values are set, so the message number is only sent when
		// the label is null; when both are null, no field is added.
		if (scriptLabel != null) {
			addSegmentFieldValue(scriptLabel);
		}
		else if (messageNumber != null) {
			addSegmentFieldValue(messageNumber);
		}
		finaliseMarshalling();
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}	

}
