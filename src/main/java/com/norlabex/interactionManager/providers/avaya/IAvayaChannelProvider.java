/*
 * Callbacks the Avaya observers use to log, to read and clear the connect and login flags, to ask
 * whether agent state should be reported, and to send numbered acknowledgements, optionally with
 * an AgentStateHolder snapshot.
 */
package com.norlabex.interactionManager.providers.avaya;

import javax.telephony.Call;

public interface IAvayaChannelProvider {

	public static final String PROVIDER_STRING_LOGIN = ";loginID=";
	public static final String PROVIDER_STRING_PW = ";passwd=";
	
	public static final String FAIL_RELEASE_WHILE_HELD = "Cannot release while held";
	
	public void resetLoginValues();
	public void removeObservers();
	public void sendAcknowledgement(int event,String qname,Call call);
	public boolean checkAgentState();
	public boolean isWaitingForConnect() ;
	public void setWaitingForConnect(boolean waitingForConnect) ;
	public boolean isWaitingForLogin();
	public void setWaitingForLogin(boolean waitingForLogin);
	public boolean isLoggedIn();
	public void addDebugLogMessage(String logMessage) ;
	/**
	 * The observers call this overload only for availability changes, with null qname and call.
	 */
	public void sendAcknowledgement(int event,String qname,Call call,AgentStateHolder aSH);
	
}
