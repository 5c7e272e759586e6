/*
 * Owns the socket to the server. initialise connects, then starts a reader thread and a Heartbeat
 * thread. sendMsg packs and writes outgoing messages and remembers each one by invoke ID, and
 * getRequest and removeRequest let other code match and retire those requests. initialise must
 * succeed before sendMsg, heartbeatConf or shutdown, because they use the streams and threads it
 * creates.
 */
package com.norlabex.interactionManager.providers.cisco.express;

import com.norlabex.interactionManager.providers.cisco.express.messages.IUCCXRawMessage;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.HeartbeatConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.HeartbeatReq;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UCCXConnection {
	private CiscoUCCXEventSink eventSink;
	private Heartbeat heartbeat;
	private InputStream is = null;
	private OutputStream os = null;
	private CiscoUCCXChannelProvider cp;
	private Socket s = null;
	/**
	 * Wrapped with Collections.synchronizedMap so each put, get and remove is atomic; a second
	 * request with the same invoke ID replaces the first.
	 */
	private Map requests = Collections.synchronizedMap(new HashMap());

	public UCCXConnection(CiscoUCCXChannelProvider ciscoUCCXChannelProvider) {
		cp = ciscoUCCXChannelProvider;
	}

	/**
	 * Leaves the channel provider null, so initialise and every logging path cannot run on an
	 * instance built this way.
	 */
	public UCCXConnection() {
		System.out.println("UNIT TEST");
	}

	public boolean initialise(String host, String port) {
		cp.addInfoLogMessage("Initialising connection to host [" + host + "] - port [" + port + "]");
		try {
			// A port that is not a number throws NumberFormatException, which neither catch
			// handles.
			s = new Socket(host, Integer.valueOf(port).intValue());
		} catch (UnknownHostException e) {
			cp.addErrorLogMessage("Unknown host exception [" + e.getMessage() + "]");
			return false;
		} catch (IOException e) {
			cp.addErrorLogMessage("IOException [" + e.getMessage() + "]");
			return false;
		}
		
		try {
			is = s.getInputStream();
			os = s.getOutputStream();
		} catch (IOException e) {
			cp.addErrorLogMessage("Error initialising input/output streams ["+ e.getMessage() + "]");
			return false;
		}

		// start event sink / heartbeat
		eventSink = new CiscoUCCXEventSink(this);
		eventSink.start();
		
		heartbeat	= new Heartbeat(this);
		heartbeat.start();
		
		return true;
	}

	/**
	 * Synchronized so concurrent callers' byte arrays reach the stream whole and one after
	 * another. A false from pack still sends the possibly truncated bytes; only an overflow or a
	 * null pointer during packing aborts the send.
	 */
	public synchronized void sendMsg(IUCCXRawMessage req) {
		try {
			if (! req.pack()) {
				cp.addErrorLogMessage("An error occured while packing [" + req.getMessageTypeId() + "] - Message data will be truncated");
			}
		} catch (BufferOverflowException e) {
			cp.addErrorLogMessage("An error occured while packing [" + req.getMessageTypeId() + "] message could not be sent");
			return;
		} catch (NullPointerException e) {
			cp.addErrorLogMessage("An error occured while packing [" + req.getMessageTypeId() + "]");
			return;
		}
		
		// Registered before writing so a reply can already be matched through getRequest; the
		// entry remains even if the write fails.
		requests.put(req.getInvokeID(), req);


		byte[] msg = req.getBytes();
		try {
			os.write(msg);
		} catch (IOException e) {
			cp.addErrorLogMessage("Error sending message ["	+ e.getMessage() + "]");
		}
		
		// Any other traffic counts as activity, so the next heartbeat tick skips sending a
		// request.
		if (!(req instanceof HeartbeatReq)) {
			heartbeat.reset();
		}
	}
	
	public void heartbeatConf(HeartbeatConf heartbeatConf) {
		heartbeat.heartbeatConf(heartbeatConf);
	}

	public InputStream getInputStream() {
		return is;
	}

	public void shutdown() {
		eventSink.destroy();
		heartbeat.destroy();
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public CiscoUCCXChannelProvider getChannelProvider() {
		return cp;
	}

	public void removeRequest(int invokeID) {
		if (requests.remove(Integer.valueOf(invokeID)) == null) {
			cp.addWarningLogMessage("Failed to remove request with invoke ID [" + invokeID + "]");
		}
	}

	public IUCCXRawMessage getRequest(int invokeID) {
		return (IUCCXRawMessage) requests.get(invokeID);
	}

}
