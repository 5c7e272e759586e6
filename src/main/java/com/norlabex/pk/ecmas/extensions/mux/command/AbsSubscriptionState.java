/*
 * Holds the evaluator, mux channel and session id that subscription states share. It builds the
 * SUBSCRIBE transportable from the current kernel session's id and username, and each subclass
 * supplies the subscribe value through getSubscriptionValue.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public abstract class AbsSubscriptionState {

	protected GtEvaluator evaluator;
	protected IMuxChannel channel;
	protected String sessionID;
	
	public AbsSubscriptionState(GtEvaluator evaluator, IMuxChannel channel, String sessionID) {
		super();
		this.evaluator = evaluator;
		this.channel = channel;
		this.sessionID = sessionID;
	}
	
	public String getSessionID() {
		return sessionID;
	}
	
	abstract int getSubscriptionValue();
	
	protected SUBSCRIBE_Transportable createTransportable() throws CommandFailureException {
		SUBSCRIBE_Transportable sub = new SUBSCRIBE_Transportable();
		
		IGtEvaluatorClient kernelSession = evaluator.getKernelSession();
		// Without a kernel session no subscriber details exist, so the state fails with
		// CommandFailureException rather than returning a partly filled transportable.
		if (kernelSession != null) {
			sub.SubscriberSessionID = kernelSession.getSessionID();
			sub.SubscriberID = kernelSession.getUsername();
			sub.Subscribe = getSubscriptionValue();
		} else {
			throw new CommandFailureException("CTJMS:60 - Failed to get kernel session for gathering (un)subscriber details");
		}
		
		return sub;
	}
}
