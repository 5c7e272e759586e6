/*
 * Sends an UNSUBSCRIBE grasp over a mux channel. The inherited createTransportable result is
 * wrapped in a one-element array and placed in a descriptor built with the numeric argument 154.
 * The channel is told to stop listening, and only then is the grasp sent with event ID
 * "subscribeEventID". getSubscriptionValue returns 0.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * Used to unsubscribe from a topic.
 */
public class UnsubscribeCommandState extends AbsSubscriptionState implements IMuxConnectionCommandState {
	
	/**
	 * Subscription value for unsubscribing; the subscribe state uses 1.
	 */
	public static final int UNSUBSCRIBE = 0;

	public UnsubscribeCommandState(GtEvaluator evaluator, IMuxChannel channel, String sessionID) {
		super(evaluator, channel, sessionID);
	}

	
	public void executeState() throws CommandFailureException {
		sendUnsubscribe();
	}
	
	
	private void sendUnsubscribe() throws CommandFailureException {
		
		
		SUBSCRIBE_Transportable[] sub = new SUBSCRIBE_Transportable[] {createTransportable()} ;
		ShipsLog.out.asDebug("Sending UNSUBSCRIBE grasp to [" + sessionID
				+ "] from session [" + sub[0].SubscriberSessionID + "] user ["
				+ sub[0].SubscriberID + "]");
		SendCommandDescriptor[] descriptors = { new SendCommandDescriptor(154, sub) };
		// Listening is stopped before the grasp goes out; keep this order when changing the
		// method.
		channel.stopListening();
		channel.sendGrasp(descriptors, "subscribeEventID");
	}


	public ISessionPopperCaller getSessionPopper() {
		return null;
	}


	int getSubscriptionValue() {
		return UNSUBSCRIBE;
	}


	
}
