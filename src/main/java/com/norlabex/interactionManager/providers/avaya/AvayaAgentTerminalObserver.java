/*
 * Receives JTAPI agent-terminal events, logs each one, and turns login, logout and availability
 * changes into numbered acknowledgements on the channel provider. Busy and unknown events are only
 * logged. Availability changes are acknowledged only when the provider's checkAgentState() allows
 * it. They then carry a snapshot of the agent's state, work mode and reason code.
 */
package com.norlabex.interactionManager.providers.avaya;

import com.avaya.jtapi.tsapi.LucentAgent;
import com.avaya.jtapi.tsapi.LucentV5AgentStateInfo;

import javax.telephony.callcenter.AgentTerminalObserver;
import javax.telephony.callcenter.events.AgentTermBusyEv;
import javax.telephony.callcenter.events.AgentTermEv;
import javax.telephony.callcenter.events.AgentTermLoggedOffEv;
import javax.telephony.callcenter.events.AgentTermLoggedOnEv;
import javax.telephony.callcenter.events.AgentTermNotReadyEv;
import javax.telephony.callcenter.events.AgentTermReadyEv;
import javax.telephony.callcenter.events.AgentTermUnknownEv;
import javax.telephony.callcenter.events.AgentTermWorkReadyEv;
import javax.telephony.events.TermEv;

public class AvayaAgentTerminalObserver implements AgentTerminalObserver {
	/**
	 * Set once by the constructor; every log message and acknowledgement goes through it.
	 */
	IAvayaChannelProvider avayaCP;

	public AvayaAgentTerminalObserver(IAvayaChannelProvider acp) {
		this.avayaCP = acp;
	}

	public void terminalChangedEvent(TermEv[] eventList) {
		for(int i = 0; i < eventList.length; i++) {
			avayaCP.addDebugLogMessage("********** Ev: " + (i + 1) + " of " + eventList.length);
			// don't check agent state or send acknowledgement here if not an AgentTermEv
			if (!(eventList[i] instanceof AgentTermEv)) { 
				continue; 
			}
			AgentTermEv aaEvent = (AgentTermEv)eventList[i];
			
			switch (aaEvent.getID()) {
				case (AgentTermBusyEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermBusyEv");
					LucentAgent agent = (LucentAgent) aaEvent.getAgent();
					// The casts assume the Avaya TSAPI classes: an agent that is not a
					// LucentAgent, or state info that is not LucentV5AgentStateInfo, throws
					// ClassCastException.
					LucentV5AgentStateInfo stateInfo = (LucentV5AgentStateInfo) agent.getStateInfo();
					avayaCP.addDebugLogMessage("Workmode is set as "+stateInfo.workMode);
					break;
				}
				case (AgentTermLoggedOffEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermLoggedOffEv");
					handleAgentTermLoggedOffEv();
					break;
				}
				case (AgentTermLoggedOnEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermLoggedOnEv");
					handleAgentTermLoggedOnEv();
					break;
				}
				case (AgentTermNotReadyEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermNotReadyEv");
					handleAgentAvailabilityChanged(aaEvent, 16);
					break;
				}
				case (AgentTermReadyEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermReadyEv");
					// Ready and work-ready both send code 17 while not-ready sends 16, so a
					// receiver can tell ready from work-ready only through the attached state
					// holder.
					handleAgentAvailabilityChanged(aaEvent, 17);
					break;
				}
				case (AgentTermUnknownEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermUnknownEv");
					break;
				}
				case (AgentTermWorkReadyEv.ID): {
					avayaCP.addDebugLogMessage("AgentTermWorkReadyEv");
					handleAgentAvailabilityChanged(aaEvent, 17);
					break;
				}
				default: {
					avayaCP.addDebugLogMessage("Unknown event: " + aaEvent.getID());
				}
			}
			avayaCP.addDebugLogMessage("**********");
		}
	}
	
	/**
	 * Reads the agent's state info when the event is handled and sends nothing at all when
	 * checkAgentState() returns false.
	 */
	private void handleAgentAvailabilityChanged(AgentTermEv event, int availability) {
		if (avayaCP.checkAgentState()) {
			LucentAgent agent = (LucentAgent) event.getAgent();
			LucentV5AgentStateInfo stateInfo = (LucentV5AgentStateInfo) agent.getStateInfo();
			AgentStateHolder agentStateHolder = new AgentStateHolder(stateInfo.state,
																	 stateInfo.workMode,
																	 stateInfo.reasonCode);
			avayaCP.addDebugLogMessage("Workmode is set as" + stateInfo.workMode);
			avayaCP.sendAcknowledgement(availability, null, null, agentStateHolder);
		}
	}
	
	private void handleAgentTermLoggedOffEv() {
		avayaCP.sendAcknowledgement(10, null, null);
	}
	
	/**
	 * The login flag is cleared on every logon event, whether or not a login was awaited.
	 */
	private void handleAgentTermLoggedOnEv() {
		avayaCP.sendAcknowledgement(4, null, null);
		avayaCP.setWaitingForLogin(false);
	}
	
}
