/*
 * Builds a one-field command carrying a phone number, which marshal adds between the base class
 * start and finalisation. The keyword string goes to the base class exactly as written, with a
 * lowercase f in "Hookflash". A message built from bytes leaves phoneNumber null, since unmarshal
 * reads nothing here.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class HookFlashLine extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTHookflashLine";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String phoneNumber;
	
	public HookFlashLine(String phoneNumber){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.phoneNumber = phoneNumber;
	}
	
	public HookFlashLine(byte[] rawMessage){
		super(rawMessage);
	}

	public void marshal(){
		super.marshal();
		addSegmentFieldValue(phoneNumber);
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
	}

	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}
