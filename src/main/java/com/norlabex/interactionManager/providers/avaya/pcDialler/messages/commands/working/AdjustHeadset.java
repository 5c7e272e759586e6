/*
 * Builds the headset-adjustment command. The first constructor takes an ear-or-mouth selector and
 * a volume, and marshal writes both as segment field values after the base class has started the
 * message. The byte-array constructor hands raw data to the base class, and accept passes the
 * message to a visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class AdjustHeadset extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTAdjustHeadset";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 2;
	
	/**
	 * Only the first constructor sets this and earOrMouth; after the byte-array constructor they
	 * keep the defaults 0 and null, because unmarshal reads nothing here.
	 */
	private int newVolume;
	private String earOrMouth;
	
	public AdjustHeadset(int newVolume, String earOrMouth){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.newVolume = newVolume;
		this.earOrMouth = earOrMouth;
	}

	public AdjustHeadset(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		// The selector is added before the volume, so this call order sets the field order, and
		// finaliseMarshalling runs only after both fields are in.
		addSegmentFieldValue(earOrMouth);
		addSegmentFieldValue(Integer.toString(newVolume));
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
	}

	public int getNewVolume() {
		return newVolume;
	}

	public String getEarOrMouth() {
		return earOrMouth;
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}
