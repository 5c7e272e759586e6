/*
 * Final disconnect step, which asks the kernel session's mux interface to remove this state's
 * channel for the stored session id.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class CleanupChannelState implements IMuxConnectionCommandState {

	private String sessionID;
	private IMuxChannel channel;
	private GtEvaluator evaluator;
	
	public CleanupChannelState(GtEvaluator evaluator, IMuxChannel channel, String sessionID) {
		this.sessionID = sessionID;
		this.channel = channel;
		this.evaluator = evaluator;
	}
	
	public void executeState() throws CommandFailureException {
		
		// The kernel session and its mux are looked up when the state executes, not when it is
		// constructed.
		IGtEvaluatorClient client = evaluator.getKernelSession();
		IMux mux = client.getMuxInterface();
		
		// The channel must already be set, since its id is read here; the factory fills it in
		// during the connect sequence.
		mux.removeChannel(channel.getChannelID(), sessionID);
	}
	public String getSessionID() {
		return sessionID;
	}
	
	/**
	 * There is no requirement to return a session popper
	 * for closing channels as these will already have
	 * been created before
	 */
	public ISessionPopperCaller getSessionPopper() {
		return null;
	}
}
