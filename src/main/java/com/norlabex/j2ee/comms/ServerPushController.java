/*
 * Buffers command descriptors deposited by other threads and hands them to a push thread that
 * blocks in withdrawPushDescriptors until descriptors arrive, the thread is released, or the
 * configured push timeout runs out. The monitor of commandDescriptors guards both queues and is
 * also the object waited on and notified, so depositing, clearing and releasing all lock it.
 * Redeposited descriptors go to the front of the queue and are also tracked apart, so they can be
 * removed again or reported separately. processCommandDescriptors moves both queues into staging
 * lists under that lock, then sends them outside it.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.comms.IResponseUpdater;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.IServerPushController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.List;

public class ServerPushController implements IServerPushController {

	/**
	 * Queue of descriptors waiting to be pushed; its monitor is the lock and wait/notify object
	 * for this class.
	 */
	private final ISendCommandDescriptorsList commandDescriptors;
	/**
	 * Staging list for one send; its own monitor keeps two concurrent sends from mixing batches.
	 */
	private final ISendCommandDescriptorsList processCommandDescriptors;
	
	/**
	 * The part of commandDescriptors that came in through redepositPushDescriptors, kept so it can
	 * be removed or sent as a separate list.
	 */
	private final ISendCommandDescriptorsList redepositedCommandDescriptors;
	private final ISendCommandDescriptorsList processRedepositedCommandDescriptors;
	
	private final IUniversalController iuc;
	/**
	 * Records a notify made while the queue was non-empty, so a deposit that happens before the
	 * push thread starts waiting is not lost.
	 */
	private volatile boolean notified = false;

	/**
	 * Indicates that the push thread should be immediately released
	 */
	private volatile boolean released = false;

	
	/**
	 * Constructor.
	 */	
	public ServerPushController(IUniversalController iuc) {
		commandDescriptors			  	= new SendCommandDescriptorList();
		processCommandDescriptors	  	= new SendCommandDescriptorList();
		redepositedCommandDescriptors 	= new SendCommandDescriptorList();
		processRedepositedCommandDescriptors = new SendCommandDescriptorList();
		this.iuc = iuc;
	}
	
	
	/**
	 * Add push-able descriptors to the commandDescriptors.
	 * Make the thread running withdrawPushDescriptors to proceed.
	 * 
	 * @param pushedDescriptors the list of push-able descriptors
	 */
	public void depositPushDescriptors(List pushedDescriptors) {
		synchronized(commandDescriptors) {
			commandDescriptors.addAll(pushedDescriptors);
			ShipsLog.out.asDebug("Push descriptors deposited: "+(commandDescriptors.size())+"("+pushedDescriptors.size()+")");
			notifyWaitingThreads();
		}
	}
	
	public void redepositPushDescriptors(List depositedDescriptors) {
		synchronized(commandDescriptors) {
			redepositedCommandDescriptors.addAll(depositedDescriptors);
			// Index 0 puts redeposited descriptors ahead of newer ones, e.g. queue [C] with
			// redeposit [A,B] becomes [A,B,C].
			commandDescriptors.addAll(0, depositedDescriptors);
			ShipsLog.out.asDebug("Push descriptors redeposited: "+(commandDescriptors.size())+"("+depositedDescriptors.size()+")");
			notifyWaitingThreads();
		}
	}

	public void clearRedepositedPushDescriptors() {
		synchronized(commandDescriptors) {
			if(redepositedCommandDescriptors.size()>0) {
				commandDescriptors.removeAll(redepositedCommandDescriptors);
				ShipsLog.out.asDebug("Push descriptor cleared: "+redepositedCommandDescriptors.size()+" redeposited descriptors");
				redepositedCommandDescriptors.clear();
				notifyWaitingThreads();
			}
		}
	}

	/**
	 * Callers must hold the commandDescriptors lock, as Object.notify requires; an empty queue
	 * wakes nobody, and notify wakes only one waiter.
	 */
	private void notifyWaitingThreads() {
		if(commandDescriptors.size()>0) {
			notified = true;
			commandDescriptors.notify();
		}
	}

	int getServerPushTimeout() {
		return WebClientProperties.getAJAXServerPushTimeout();
	}
	
	/**
	 * Send the content of commandDescriptors through the given updater.
	 * If no descriptors have been deposited it blocks until there are some,
	 * the push thread is released or the server push timeout expires.
	 */
	public void withdrawPushDescriptors(IResponseUpdater iru) {
		boolean processRequired = false;
		synchronized(commandDescriptors) {
			// Reset at the start of each withdraw, so a release issued before this call does not
			// cut it short.
			released = false;
			boolean timeout = false;
			// Skips the wait when a deposit already set notified.
			if(!notified) {
				try {
					ShipsLog.out.asTrace("Push thread "+Thread.currentThread().getName()+" of session "+iuc.getSessionID()+" blocked....for "+getServerPushTimeout()+"ms");
					int timeoutMsecs = getServerPushTimeout();
					waitOnCommandDescriptors(timeoutMsecs);
					// Neither flag set after the wait means it ran out, e.g. nothing deposited
					// within the push timeout.
					if(!notified && !released) {
						ShipsLog.out.asDebug("Push thread "+Thread.currentThread().getName()+" of session "+iuc.getSessionID()+" has timed out...");
						timeout = true;
					}
				}
				catch(InterruptedException e) {
					ShipsLog.out.asWarning("Unexpected exception! Nested exception is:\n"+e);
				}
				ShipsLog.out.asTrace("Push thread "+Thread.currentThread().getName()+" of session "+iuc.getSessionID()+" un-blocked....");
			}
			// A timeout still leads to a send, possibly of empty lists; a release clears notified
			// but skips the send and leaves descriptors queued.
			if(notified||timeout) {
				notified = false;
				if(!released) {
					processRequired = true;
				}
			}
		}
			
		// Runs outside the commandDescriptors lock, so depositors are not blocked during the send.
		if(processRequired) {
			ShipsLog.out.asTrace("Push descriptors retrieved...."+commandDescriptors.size());
			processCommandDescriptors(iru);
		}
	}
	
	protected void waitOnCommandDescriptors(int timeoutMsecs) throws InterruptedException {
		// Protected hook for the wait; per Object.wait a timeout of 0 waits with no limit.
		commandDescriptors.wait(timeoutMsecs);
	}


	public boolean released() {
		return released;
	}


	public void releasePushThread() {
		// Synchronize on commandDescriptors rather than "this" as withdrawPushDescriptors expects.
		// Otherwise withdrawPushDescriptors may issue a wait on commandDescriptors but in a 
		// separate monitor to this.  
		synchronized(commandDescriptors) {
			ShipsLog.out.asDebug("About to release push thread of session "+iuc.getSessionID());
			// Set before notify so the woken thread sees it and skips processing.
			released = true;
			commandDescriptors.notify();
		}
	}


	/**
	 * Return the next client event from the universal controller.
	 */
	public IEvent getNextClientEvent(long timeout) {
		return iuc.getNextClientEvent(timeout);
	}

	
	/** 
	 * Process the process commands.
	 */
	public void processCommandDescriptors(IResponseUpdater iru) {
		// Locks processCommandDescriptors before commandDescriptors; any new code taking both must
		// keep this order to avoid deadlock.
		synchronized(processCommandDescriptors) {
			synchronized(commandDescriptors) {
				processCommandDescriptors.addAll(commandDescriptors);
				commandDescriptors.clear();
				processRedepositedCommandDescriptors.addAll(redepositedCommandDescriptors);
				redepositedCommandDescriptors.clear();
			}
			// New list objects are passed because the staging lists are cleared right after the
			// call.
			iru.sendResponse(new SendCommandDescriptorList(processCommandDescriptors), 
							 new SendCommandDescriptorList(processRedepositedCommandDescriptors));
			processRedepositedCommandDescriptors.clear();
			processCommandDescriptors.clear();
		}
	}


	/**
	 * Handle client event.
	 */
	public void handleClientEvent(IEvent event) {
		iuc.handleClientEvent(event);
	}
}
