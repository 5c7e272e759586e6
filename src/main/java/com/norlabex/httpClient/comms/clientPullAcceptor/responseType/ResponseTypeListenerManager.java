/*
 * Tracks response-type listeners per sip and session ID using two maps kept in step.
 * sipToSessionMap lists each sip's session IDs, and listenerMap holds listeners under a
 * "sip:session" key. add and removeSession change both maps together, and every public map access
 * runs under the instance lock. When bound into an HttpSession, it drops that session's entries
 * once unbound.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.responseType;

import com.norlabex.httpClient.comms.clientPullAcceptor.listener.IResponseTypeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class ResponseTypeListenerManager 
	implements IResponseTypeListenerManager, HttpSessionBindingListener {

	private Map sipToSessionMap = new HashMap();
	private Map listenerMap = new HashMap();
	
	public synchronized void add(
			String sip,
			String gtx_session,
			IResponseTypeListener fieldFilledListener) {
		
		String key = this.createKey(sip, gtx_session);
		
		// A session already listed for this sip is not added twice, but its listener is replaced;
		// e.g. add(s1, A, L1) then add(s1, B, L2) gives s1 -> [A, B] and keys s1:A and s1:B.
		if (this.sipToSessionMap.containsKey(sip)) {
			
			Vector list = (Vector)this.sipToSessionMap.get(sip);
			if (!list.contains(gtx_session)) {
				list.add(gtx_session);
			}
		} else {
			
			Vector list = new Vector();
			list.add(gtx_session);
			this.sipToSessionMap.put(sip, list);
		}
		
		this.listenerMap.put(key, fieldFilledListener);
		
	}
	
	public synchronized IResponseTypeListener getResponseTypeListener(
			String sip,
			String gtx_session) {
		
		return (IResponseTypeListener)this.listenerMap.get(
				this.createKey(sip, gtx_session));
		
	}
	
	public synchronized List getOtherResponseTypeListeners(
			String sip,
			String session) {
		
		// Returns a new list, empty when the sip is unknown; with the example above, (s1, A)
		// yields [L2].
		List listeners = new Vector();
		
		List sessionIDs = (List)this.sipToSessionMap.get(sip);
		
		if (sessionIDs != null) {
			
			Iterator itr = sessionIDs.iterator();
			
			while (itr.hasNext()) {
				
				String sessionID = (String)itr.next();
				if (!(sessionID.equals(session))) {
					listeners.add(this.listenerMap.get(
						this.createKey(sip, sessionID)));
				}
			}	
		}
		
		return listeners;
		
	}
	
	public synchronized void removeSession(String sip, String sessionID) {
		
		List sessions = (List)this.sipToSessionMap.get(sip);
		if (sessions != null) {
			sessions.remove(sessionID);
			
			// Drops the sip once its last session goes, so no sip maps to an empty list.
			if (sessions.size() == 0) {
				this.sipToSessionMap.remove(sip);
			}
		}
		this.listenerMap.remove(this.createKey(sip, sessionID));
	}
	
	private String createKey(String sip, String gtx_session) {
		return sip + ":" + gtx_session;
	}

	public void valueBound(HttpSessionBindingEvent event) {
		// Don't need this method.
	}

	/**
	 * Runs when this object is unbound from an HttpSession; the session's ID finds its sip, and an
	 * ID that was never registered leaves both maps unchanged.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		
		HttpSession session = event.getSession();
		String id = session.getId();
		String sip = this.getSIP(id);
		
		if (sip != null) {
			this.removeSession(sip, id);
		}
	}
	
	/**
	 * Scans every sip's session list in turn and returns the first sip listing the ID, or null.
	 */
	private synchronized String getSIP(String sessionID) {
		
		Iterator iter = this.sipToSessionMap.entrySet().iterator();
		
		while (iter.hasNext()) {
			
			Map.Entry entry = (Map.Entry)iter.next();
			List sessions = (List)entry.getValue();
			if (sessions != null) {
				
				Iterator sessionIter = sessions.iterator();
				
				while (sessionIter.hasNext()) {
					String session = (String)sessionIter.next();
					if (sessionID.equals(session)) {
						return (String)entry.getKey();
					}
				}
			}
		}
		
		return null;
	}

}
