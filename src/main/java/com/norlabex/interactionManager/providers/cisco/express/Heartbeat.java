/*
 * Keeps an idle connection alive: a background thread wakes every ten seconds and sends a
 * heartbeat request only if nothing else was sent since its last wake, then records the request's
 * invoke ID until the matching confirmation removes it. The connection calls reset on every other
 * send and forwards confirmations to heartbeatConf, and both synchronize with beat on this object.
 */
package com.norlabex.interactionManager.providers.cisco.express;

import com.norlabex.interactionManager.providers.cisco.express.messages.session.HeartbeatConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.HeartbeatReq;

import java.util.HashSet;
import java.util.Set;

public class Heartbeat extends Thread {
	private static final int MAX_MISSED_HEARTBEATS = 3;
	private static final long HEARTBEAT_INTERVAL = 10000;
	private UCCXConnection conn;
	private boolean heartbeatRequired = true;
	
	/**
	 * Invoke IDs of requests still awaiting a confirmation; entries leave only when a confirmation
	 * arrives.
	 */
	protected Set currentHeartbeats = new HashSet();
	private volatile boolean isAlive = true;
	private CiscoUCCXChannelProvider cp = null;
	
	public Heartbeat(UCCXConnection uccxConnection) {
		super();
		setName("CiscoHeartbeat");
		conn = uccxConnection;
		cp = uccxConnection.getChannelProvider();
	}
	
	public void run() {
		super.run();
		while(isAlive) {
			try {
				sleep(HEARTBEAT_INTERVAL);
			} catch (InterruptedException e) {
				if (isAlive) {
					e.printStackTrace();
				}
			}
			if (isAlive) {
				beat();
			}
		}
	}
	
	/**
	 * Only clears the flag without interrupting, so the thread may sleep up to ten more seconds
	 * and then exit without beating.
	 */
	public void destroy() {
		isAlive = false;
	}
	
	protected synchronized void beat() {
		if (heartbeatRequired) {
			HeartbeatReq hb = new HeartbeatReq();
			conn.sendMsg(hb);
			cp.addDebugLogMessage("Sent heartbeat with invoke ID [" + hb.getInvokeID() + "]");
			updateCurrentHeartbeats(hb);
		}
		
		// Re-arms the flag so that a reset during one interval suppresses just one request.
		heartbeatRequired = true;
	}
	
	private void updateCurrentHeartbeats(HeartbeatReq hb) {
		// Checked before adding, so the error first appears on the fifth unanswered request, when
		// four are already outstanding, and repeats on every beat after that.
		if (currentHeartbeats.size() > MAX_MISSED_HEARTBEATS) {
			cp.addErrorLogMessage("Failed to receive responses to the last " + MAX_MISSED_HEARTBEATS + " heartbeat requests");
		}
		
		if (!currentHeartbeats.add(hb.getInvokeID())) {
			cp.addWarningLogMessage("Attempted to add a heartbeat where the invokeID [" + hb.getInvokeID() + "] is already known");
		}
	}

	public synchronized void reset() {
		heartbeatRequired = false;
	}

	public synchronized void heartbeatConf(HeartbeatConf heartbeatConf) {
		int invokeID = heartbeatConf.getInvokeID();
		cp.addDebugLogMessage("Received heartbeat conf with invoke ID [" + heartbeatConf.getInvokeID() + "]");
		
		if (!currentHeartbeats.remove(invokeID)) {
			cp.addWarningLogMessage("Attempted to remove a heartbeat where the invokeID [" + invokeID + "] is unknown");
		};
	}

}
