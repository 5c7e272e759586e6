/*
 * Sends a SUBSCRIBE grasp over a mux channel. executeState builds a SUBSCRIBE_Transportable
 * through the inherited createTransportable and logs the target session and subscriber. It then
 * wraps the transportable in a single SendCommandDescriptor and sends it with the event ID
 * "subscribeEventID". getSubscriptionValue returns 1.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * Used to subscribe to a topic.
 */
public class SubscribeCommandState extends AbsSubscriptionState implements IMuxConnectionCommandState {

	/**
	 * Subscription value for subscribing; the unsubscribe state uses 0.
	 */
	public static final int SUBSCRIBE = 1;

	public SubscribeCommandState(String sessionId, GtEvaluator evaluator, IMuxChannel channel) {
		super(evaluator, channel, sessionId);
	}

	
	public void executeState() throws CommandFailureException {
		sendSubscribe();
	}

	
	private void sendSubscribe() throws CommandFailureException {
		SUBSCRIBE_Transportable sub = createTransportable();
		ShipsLog.out.asDebug("Sending SUBSCRIBE grasp to [" + sessionID
				+ "] from session [" + sub.SubscriberSessionID + "] user ["
				+ sub.SubscriberID + "]");
		SendCommandDescriptor[] descriptors = { new SendCommandDescriptor(sub) };
		// The event ID string is the same one the unsubscribe state sends with.
		channel.sendGrasp(descriptors, "subscribeEventID");
	}


	public ISessionPopperCaller getSessionPopper() {
		return null;
	}


	int getSubscriptionValue() {
		return SUBSCRIBE;
	}

}
