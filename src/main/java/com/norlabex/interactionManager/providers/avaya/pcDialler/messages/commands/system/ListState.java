/*
 * Asks for the current state and, on a data reply, maps the first segment field to a State value
 * that getState returns. The request itself has no segment fields. state stays null until
 * unmarshal handles a data message.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ListState extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTListState";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;

	//Possible state
	public static enum State {ON_A_CALL, READY_FOR_CALL, AVAILABLE, ATTACHED, LOGGED_ON};
	
	//S70000 onacall
	private static final String ON_A_CALL_STRING = "S70000";	
	//S70001 readyforcall
	private static final String READY_FOR_CALL_STRING = "S70001";
	//S70002 available
	private static final String AVAILABLE_STRING= "S70002";
	//S70003 attached
	private static final String ATTACHED_STRING = "S70003";
	//any other value: loggedon
	
	private State state;

	public ListState(){
			super(KEYWORD, TYPE, NUM_SEGMENTS);		
	}
	
	public ListState(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		if(isDataMessage()){
			unpackState();
		}
	}

	private void unpackState(){
		// Only the first field is read, and any fields after it are ignored.
		String stateString = getNextSegmentFieldValue();
		
		// The four codes are compared in order, and a value that matches none of them falls
		// through to LOGGED_ON; equals is called on the value read, so that value must not be
		// null.
		if(stateString.equals(ON_A_CALL_STRING))
			state = State.ON_A_CALL;
		else if(stateString.equals(READY_FOR_CALL_STRING))
			state = State.READY_FOR_CALL;
		else if(stateString.equals(AVAILABLE_STRING))
			state = State.AVAILABLE;
		else if (stateString.equals(ATTACHED_STRING))
			state = State.ATTACHED;
		else
			state = State.LOGGED_ON;		
	}
	
	/**
	 * Returns null for a request built locally or for a reply that is not a data message.
	 */
	public State getState(){
		return state;
	}
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}
