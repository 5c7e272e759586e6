/*
 * Declares the operations an interaction manager offers to its callers: connecting and
 * disconnecting, login and logout, channel activation, availability changes, creating and
 * controlling interactions, agent and session monitoring, and capacity tracking. The interface
 * holds no state of its own and enforces no order among connect, login, activate and logout.
 */
package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;

import java.util.List;
import java.util.Map;

public interface InteractionManagerInterface {

	List<String> getConfiguredChannels();
	
	/**
	 * The address list arrives as a single String rather than a List, so splitting it into
	 * separate addresses is up to the implementing class.
	 */
	void connect( String ipAddressList, List<KeyValuePair> streamConfigurationData );
	void disconnect();
	void login( String username, LoginParameters params );
	void logout( int reasonCode );
	/**
	 * aChannels here, theParams in execute and the lists in swingIn and the assignment requests
	 * are raw List types, so the compiler checks nothing about their elements.
	 */
	void activate( String sessionId, List aChannels );
	void setAvailable( int theIChannel, int theAgentMode, int theAgentWorkMode );
	void setUnavailable( int theIChannel, int theAgentMode, int theAgentWorkMode );
	void setAvailability(Map<String, Integer> user_Settings, AvailabilityChange availabilityChange);
	void setPendingAvailable();
	void setPendingUnavailable();
	void cancelSetPendingUnavailable();
	boolean isAvailable();
	void configureChannelPolling( LoginParameters loginParams );
	void configureWorkflowTargets( List<String> workflowChannels );
	void logoutCleanup();
	/**
	 * InvalidInteractionTypeException is a checked exception, so every caller of this method must
	 * catch it or declare it.
	 */
	InteractionInterface createInteraction( String theInteractionType ) throws InvalidInteractionTypeException;
	boolean isOutOfService( String theMediaType );
	void execute( String theExecuteString, String theId, java.util.List theParams );
	boolean hasCapability( String theTheInteractionId, int theCapability );
	void alternate(InteractionInterface iInter);
	TextChatTranscript getTextChatTranscriptById( String theInteractionId );
	
	void swingOut();
	void swingIn(List aChannels);
	void startMonitoring(String channels, String sessionId );
	
	
	void setIChannelStatus(String channelStatus, boolean status);
	void sendGetAgentToGroupAssignmentRequest( String extension );
	void getAgentsToMonitor();
	boolean sendSetAgentToGroupAssignmentRequest(List list, String iChannels);
	void startSessionMonitoring(String sessionId);
	void sendGetAgentGroupToIChannelAssignmentRequest(String agentId);
	boolean sendSetAgentGroupToIChannelAssignmentRequest(List agentGroups, List iChannels, String agentId);
	void stopSessionMonitoring(String sessionId, boolean forceAction);
	void startCoBrowse( String theSessionId );
	
	void wakeUpPollingThread();
	
	boolean isAtMaxCapacity();
	void setIsAtMaxCapacity(boolean isMaxCapacity);
	
}
