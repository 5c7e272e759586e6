/*
 * Creates V6 client links on one dedicated thread for callers that block until their link is
 * ready. A caller of notifyNewSessionRequired queues a NewSessionRequest and waits on it. run
 * takes requests off the queue in arrival order, builds a V6JNIClientLink, starts it on its own
 * thread and hands it back through setResponse. The starter's own monitor guards the hand-off
 * between requestNewSession and waitForNewSession, while each request's monitor guards its reply.
 */
package com.norlabex.win.v6;

import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;

public class V6SessionStarter implements Runnable {

	boolean running = true;

	private static Handler handler = null;

	/**
	 * One pending session request, where setResponse and getResponse share its monitor; a null
	 * response means the link could not be created.
	 */
	public static final class NewSessionRequest {
		public int threadData;
		public String userName;
		public int[] formIDsInUse;
		private V6ClientLink v6clientLink;
		private boolean responded = false;
		public NewSessionRequest(int _threadData, String _userName, int[] _formIDsInUse) {
			threadData = _threadData;
			userName = _userName;
			formIDsInUse = _formIDsInUse;
		}
		public synchronized void setResponse(V6ClientLink _v6clientLink) {
			v6clientLink = _v6clientLink;
			responded = true;
			notify();
		}
		public synchronized V6ClientLink getResponse() {
			// Loops because wait() can return before setResponse has run. Interrupts are
			// swallowed, so the caller keeps waiting until a response is set.
			while (!responded) {
				try {
					wait();
				} catch (InterruptedException ie) { }
			}
			return v6clientLink;
		}
	}
	public static final class NewSessionRequestQueue {
		private LinkedList list;
		public NewSessionRequestQueue() {
			list = new LinkedList();
		}
		/**
		 * Push adds at the front and pop removes from the back, so requests leave in arrival
		 * order: pushing A then B gives [B, A], and pop returns A.
		 */
		public synchronized void push(NewSessionRequest data) {
			list.addFirst(data);
		}

		public synchronized NewSessionRequest pop() {
			NewSessionRequest nsr = null;
			if (!isEmpty())
				nsr = (NewSessionRequest) list.removeLast();
			return nsr;
		}

		public synchronized boolean isEmpty() {
			return list.isEmpty();
		}
	}

	private NewSessionRequestQueue newSessionRequestQueue = new NewSessionRequestQueue();

	private static V6SessionStarter theSessionStarter;

	private V6SessionStarter() {
	}

	public void run() {
		while(running) {

			NewSessionRequest sessionData = waitForNewSession();
			if(sessionData != null) {
				try {

					V6ClientLink clientLink = new V6JNIClientLink(sessionData.threadData, sessionData.userName, handler, sessionData.formIDsInUse, "V6 - Unknown");
					Thread separateThread = new Thread(clientLink, "GT-X_V6ClientLink_" + sessionData.userName);
					separateThread.start();
					// The response is set only after the link's thread has started, so the waiting
					// caller receives a link that is already running.
					sessionData.setResponse(clientLink);
				} catch(ServerBusyException sbe) {
					ShipsLog.out.asError("Could not create v6 link: " + sbe.getMessage());
					sessionData.setResponse(null);
				}
			}
		}

	}

	public synchronized void terminate() {
		running = false;
		notify();
	}

	/**
	 * Waits only when the queue is empty. After a notify from terminate, or an interrupt, the
	 * queue may still be empty; pop then returns null and run skips that pass before re-checking
	 * running.
	 */
	public synchronized NewSessionRequest waitForNewSession() {
		if(newSessionRequestQueue.isEmpty()) {
			try {
				wait();
			} catch(InterruptedException ie) {
				;
			}
		}
		return newSessionRequestQueue.pop();
	}

	private synchronized NewSessionRequest requestNewSession(int threadData, String userName, int[] formIDsInUse) {
		NewSessionRequest request = new NewSessionRequest(threadData, userName, formIDsInUse);
		newSessionRequestQueue.push(request);
		notify();
		return request;
	}

	public static V6ClientLink notifyNewSessionRequired(int threadData, String userName, int[] formIDsInUse) {
		V6ClientLink sessionStarted = null;
		if(theSessionStarter != null) {
			NewSessionRequest request = theSessionStarter.requestNewSession(threadData,userName, formIDsInUse);
			sessionStarted = request.getResponse();
		}
		return sessionStarted;
	}

	public static String getErrorStack(Throwable t){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(baos);
    	t.printStackTrace(ps);
    	return baos.toString();
    }

}
