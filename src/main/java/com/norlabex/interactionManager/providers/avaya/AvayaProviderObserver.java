/*
 * Watches the JTAPI provider's lifecycle. An in-service event completes a pending connect and a
 * shutdown event tears the provider down once. Out-of-service, observation-ended and unrecognised
 * events are only logged. Every event is then logged with its cause and meta code.
 */
package com.norlabex.interactionManager.providers.avaya;

import javax.telephony.ProviderObserver;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvObservationEndedEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.ProvShutdownEv;

public class AvayaProviderObserver implements ProviderObserver {
	/**
	 * Concrete type rather than IAvayaChannelProvider, because isServerDown and
	 * removeProviderAndListeners are not declared on that interface.
	 */
	AvayaChannelProvider avayaCP;
	
	public AvayaProviderObserver(AvayaChannelProvider avayaCP) {
		this.avayaCP =avayaCP;
	}
	

	public void providerChangedEvent(ProvEv[] eventList) {
		for(int i=0;i<eventList.length;i++) {
			switch (eventList[i].getID()) {
				case ProvInServiceEv.ID:
					avayaCP.addDebugLogMessage("Provider in service event:" );
					onProvInServiceEvent();
					break;
	    
				case ProvOutOfServiceEv.ID:
					avayaCP.addDebugLogMessage("Provider out of service event:"  );
					break;
	    
				case ProvShutdownEv.ID:
					avayaCP.addDebugLogMessage("Provider shutdown event:");
					onProvShutdownEvent();
					break;
	    
				case ProvObservationEndedEv.ID:
					avayaCP.addDebugLogMessage("Provider observation ended event:");
					break;
	    
				default :
					avayaCP.addDebugLogMessage("Ignored ProviderObserver event: " + eventList[i].getID() );
			}
			this.logEvent(eventList[i]);
		}
	}
	
	private void logEvent(ProvEv event) {
		avayaCP.addDebugLogMessage("\n\tCause:         "+EventInterpreter.interpretCauseOrMetaCode(event.getCause()) +
							   "\n\tMetacode:      "+EventInterpreter.interpretCauseOrMetaCode(event.getMetaCode()) +
							   "\n\tIsNewMetacode: "+event.isNewMetaEvent());	
	}

	/**
	 * Skipped when the server is already marked down, so a repeated shutdown neither removes
	 * listeners twice nor sends a second acknowledgement.
	 */
	private void onProvShutdownEvent() {
		if (!avayaCP.isServerDown()) {
			avayaCP.removeProviderAndListeners();
			avayaCP.sendAcknowledgement(2, null, null);
		}
	}

	/**
	 * Clearing the flag after acknowledging means only the first in-service event after
	 * setWaitingForConnect(true) sends code 0.
	 */
	private void onProvInServiceEvent() {
		if (avayaCP.isWaitingForConnect()) {
			avayaCP.addDebugLogMessage( "Provider is in service.\n\n");
			avayaCP.sendAcknowledgement(0, null, null);
			avayaCP.setWaitingForConnect(false);
		}
	}
}
