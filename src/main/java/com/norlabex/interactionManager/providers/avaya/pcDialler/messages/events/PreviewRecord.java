/*
 * Reuses the call notification parsing from CallNotify but marks a message as first in a sequence
 * when its call type field equals MANAGED instead of an inbound or outbound token. It keeps its
 * own flag for that result.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCOperation;

public class PreviewRecord extends CallNotify {
	public static final String PREVIEW_CALL_TOKEN = "MANAGED";
	private boolean isInitialPreviewCall;
	
	public PreviewRecord(byte[] rawMessage) {
		super(rawMessage);
	}
	
	@Override
	protected boolean isFirstMessage() {
		String callType = tempDataFieldValues.get(1);
		if (callType != null) {
			isInitialPreviewCall = callType.equals(PREVIEW_CALL_TOKEN);
			return isInitialPreviewCall;
		}
		else return false;
	}	
	
	public boolean isInitialMessageInSequence() {
		return this.isInitialPreviewCall;
	}
	
	@Override
	public boolean accept(IAvayaPCOperation operation) {
		return operation.handle(this);
	}

}
