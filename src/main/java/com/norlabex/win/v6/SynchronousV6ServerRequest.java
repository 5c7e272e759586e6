/*
 * Wires a V6ServerRequest the same way as the asynchronous variant: an event processor from the
 * controller's V6 server controller and a listener bound to the client link and this object. Here,
 * however, issue blocks the calling thread until replyReceived is called.
 */
package com.norlabex.win.v6;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.V6ServerRequest;
import com.norlabex.win.ClientLink;

class SynchronousV6ServerRequest
		implements
			IV6ServerRequest {
	private IUniversalController controller;
	private V6ServerRequest request;
	private boolean replyReceived = false;

	public SynchronousV6ServerRequest(
			IV6ServerRequestProcessor requestProcessor,
			IUniversalController controller, ClientLink clientLink) {
		this.controller = controller;
		request = new V6ServerRequest(requestProcessor);

		V6ServerEventProcessor eventProcessor = new V6ServerEventProcessor(
				controller.getV6ServerController());
		V6ServerEventListener eventListener = new V6ServerEventListener(
				clientLink, this);

		request.setEventProcessor(eventProcessor);
		request.setEventListener(eventListener);
	}

	public void issue() {
		// The flag is cleared before the request is handed over, so a reply to an earlier issue
		// cannot end this wait.
		replyReceived = false;
		controller.handleV6ServerEvent(request);
		waitResponse();
		return;
	}

	private synchronized void waitResponse() {
		while (!replyReceived) {
			try {
				// Waits in one-hour slices and rechecks the flag, so only replyReceived ends the
				// wait. Interrupts are swallowed.
				wait(1000 * 3600);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Sets the flag under the lock that waitResponse uses. A reply that arrives before the wait
	 * starts leaves the flag true, so the loop never blocks.
	 */
	public synchronized void replyReceived() {
		replyReceived = true;
		notify();
	}
}
