/*
 * Turns a JTAPI cause or meta-event code into the name of its constant for log output; the
 * provider observer passes both a cause and a meta code through it.
 */
package com.norlabex.interactionManager.providers.avaya;

import javax.telephony.events.CallObservationEndedEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.Ev;

public class EventInterpreter {

    /**
     * Cause and meta codes share one switch, so every listed constant must have a distinct value
     * or the class will not compile.
     */
    public static String interpretCauseOrMetaCode(int cause) {
    
		switch(cause) { 
			case Ev.CAUSE_CALL_CANCELLED:
			    return "CAUSE_CALL_CANCELLED";
	    
			case Ev.CAUSE_DEST_NOT_OBTAINABLE:
			    return "CAUSE_DEST_NOT_OBTAINABLE";
	    
			case Ev.CAUSE_INCOMPATIBLE_DESTINATION:
			    return "CAUSE_INCOMPATIBLE_DESTINATION";
	    
			case Ev.CAUSE_LOCKOUT:
			    return "CAUSE_LOCKOUT";
	    
			case Ev.CAUSE_NEW_CALL:
			    return "CAUSE_NEW_CALL";
	    
			case Ev.CAUSE_NORMAL:
			    return "CAUSE_NORMAL";
	    
			case Ev.CAUSE_RESOURCES_NOT_AVAILABLE:
			    return "CAUSE_RESOURCES_NOT_AVAILABLE";
	    
			case Ev.CAUSE_NETWORK_CONGESTION:
			    return "CAUSE_NETWORK_CONGESTION";
	    
			case Ev.CAUSE_NETWORK_NOT_OBTAINABLE:
			    return "CAUSE_NETWORK_NOT_OBTAINABLE";
	    
			case ConnDisconnectedEv.CAUSE_SNAPSHOT: 
			    return "CAUSE_SNAPSHOT";
	    
			case Ev.CAUSE_UNKNOWN: 
			    return "CAUSE_UNKNOWN";
	    
			// Meta codes describe the higher-level call activity an event belongs to and are
			// decoded by the same switch as causes.
			case CallObservationEndedEv.META_CALL_STARTING: 
			    return "META_CALL_STARTING";
			
			case CallObservationEndedEv.META_CALL_PROGRESS: 
			    return "META_CALL_PROGRESS";
			
			case CallObservationEndedEv.META_CALL_ADDITIONAL_PARTY: 
			    return "META_CALL_ADDITIONAL_PARTY";
			
			case CallObservationEndedEv.META_CALL_REMOVING_PARTY: 
			    return "META_CALL_REMOVING_PARTY";
			
			case CallObservationEndedEv.META_CALL_ENDING: 
			    return "META_CALL_ENDING";
			
			case CallObservationEndedEv.META_CALL_MERGING: 
			    return "META_CALL_MERGING";
			
			case CallObservationEndedEv.META_CALL_TRANSFERRING: 
			    return "META_CALL_TRANSFERRING";
			
			case CallObservationEndedEv.META_SNAPSHOT: 
			    return "META_SNAPSHOT";
			
			case CallObservationEndedEv.META_UNKNOWN: 
			    return "META_UNKNOWN"; 
		}
		// Reached for any code without a case, so callers always get a non-null string to log.
		return "Who knows";
    }

}
