package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.ISessionProxy;

public class JMSSessionProxy implements ISessionProxy {

	private String sessionID;

	/**
	 * - must be constructed with the sessionID for which events are to be
	 * accepted
	 */   
	public JMSSessionProxy(String sessionID) { 
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;         
	}

}
