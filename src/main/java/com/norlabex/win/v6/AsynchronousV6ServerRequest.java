/*
 * Wraps a V6 server request processor in a V6ServerRequest. The request gets an event processor
 * built from the controller's V6 server controller and an event listener bound to the client link
 * and to this object. issue hands the request to the controller and returns without waiting for a
 * reply.
 */
package com.norlabex.win.v6;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.V6ServerRequest;
import com.norlabex.win.ClientLink;

class AsynchronousV6ServerRequest
		implements
			IV6ServerRequest {
	private IUniversalController controller;
	private V6ServerRequest request;

	public AsynchronousV6ServerRequest(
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
		controller.handleV6ServerEvent(request);
		return;
	}

	/**
	 * issue never waits, so a reply needs no action here.
	 */
	public void replyReceived() {
	}
}
