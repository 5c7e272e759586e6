package com.norlabex.httpClient.utils;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;

import javax.servlet.http.HttpSession;

public abstract class PageUnloadExpiryService implements IPageUnloadExpiryService {
	private boolean markedForExpiry = false;
	// 0 = initial, 1 = destroyed, 2 = expiration sent to the client
	private volatile int state = 0;
	
	
	/**
	 * Does nothing once the service is destroyed or expiration has been sent to the client.
	 */
	public synchronized void cancel(HttpSession session) {		
		if (inValidState()) {
			ShipsLog.out.asDebug("PageUnloadExpiryService", "Session UNSCHEDULED from expiry");
			cancelExpiry(session);
		}
	}

	abstract void cancelExpiry(HttpSession session);
	
	/**
	 * Same guard as cancel: scheduling is ignored outside state 0.
	 */
	public synchronized void scheduleSessionExpiry(long delay, HttpSession session) {
		if(inValidState()) {
		    scheduleExpiry(delay, session);
		}
	}
	
	abstract void scheduleExpiry(long delay, HttpSession session);
	
	/**
	 * Should be set when scheduleSessionExpiry or cancel method is called
	 */
	protected void setMarkedForExpiry(boolean markedForExpiry) {
		this.markedForExpiry = markedForExpiry;
	}
	
	public boolean isMarkedForExpiry() {
		// A destroyed service never reports itself as marked, whatever the flag holds. State 2
		// still reports the flag.
		boolean marked = markedForExpiry && state != 1;
		ShipsLog.out.asDebug("PageUnloadExpiryService", "Marked for expiry: " + marked + "");
		return marked;
	}
	
	public void destroy() {
		// The state is set before cleanUp, so cancel and scheduling calls that arrive during or
		// after cleanup do nothing.
		setState(1);
		ShipsLog.out.asDebug("PageUnloadExpiryService destruction", "State set to " + state);
		cleanUp();
	}

	/**
	 * Clean up after the service has been destroyed
	 */
	abstract void cleanUp();
	
	synchronized void setState(int state) {	
		ShipsLog.out.asDebug("PageUnloadExpiryService", "Set state to: " + state);
		this.state = state;
	}

	/**
	 * Will return true unless the service is destroyed
	 * or feedback has been sent to the client
	 */
	boolean inValidState() {
		// True only in state 0.
		return state != 1 && state != 2;
	}
	
	public boolean hasInitiatedSessionExpiration() {
		return state == 2;
	}
	
	/**
	 * Update the internal state of the service to 
	 * indicate that feedback about the expiration has been sent
	 * to the client
	 */
	public synchronized void initiateSessionExpiration() {
		setState(2);
	}
}
