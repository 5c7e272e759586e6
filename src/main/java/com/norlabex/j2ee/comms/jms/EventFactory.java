/*
 * Builds the event for a batch of command descriptors, choosing its kind by the first descriptor's
 * transport code. Code 154 gives a JMSSubscriptionEvent that shares the one SubscriptionWatcher
 * made in the constructor. Any other code gives a JMSGraspEvent with a new processor and a new
 * listener. That listener gets the topic handler, the base property map, the event ID and the
 * controller's session ID.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.j2ee.comms.jms.events.JMSGraspEvent;
import com.norlabex.j2ee.comms.jms.events.JMSGraspEventListener;
import com.norlabex.j2ee.comms.jms.events.JMSGraspEventProcessor;
import com.norlabex.j2ee.comms.jms.events.JMSSubscriptionEvent;

import java.util.Map;

class EventFactory {
	private IUniversalController controller;
	private IJMSTopicHandler publisher;
	private Map jmsMessagePropertyMap;
	private SubscriptionWatcher watcher;

	public EventFactory(IUniversalController controller, IJMSTopicHandler publisher, Map jmsMessagePropertyMap) {
		this.controller = controller;
		this.publisher = publisher;
		this.jmsMessagePropertyMap = jmsMessagePropertyMap;
		// One watcher per factory, so every subscription event this factory creates shares it.
		watcher = new SubscriptionWatcher(controller);
	}

	IEvent createEvent(SendCommandDescriptor[] commandDescriptors, String eventID) {
		IEvent event = null;
		// Only element 0 is inspected, so the array must hold at least one descriptor; the rest of
		// the batch never affects which event kind is chosen.
		switch (getTransportCode(commandDescriptors[0])) {
		case 154: // subscription transport code
			event = createJMSSubscribeEvent(commandDescriptors);
			break;
		default:
			event = createJMSGraspEvent(commandDescriptors, eventID);
			break;
		}
		return event;
	}

	private int getTransportCode(SendCommandDescriptor dsc) {
		return dsc.getTransportCode();
	}

	private JMSGraspEvent createJMSGraspEvent(SendCommandDescriptor[] commandDescriptors, String eventID) {
		// Processor and listener are new for each grasp event, while the publisher and property
		// map are shared across them.
		JMSGraspEventProcessor processor = new JMSGraspEventProcessor(controller);
		JMSGraspEventListener listener = new JMSGraspEventListener(publisher, jmsMessagePropertyMap, eventID,
				controller.getSessionID());
		return new JMSGraspEvent(commandDescriptors, listener, processor);
	}

	private JMSSubscriptionEvent createJMSSubscribeEvent(SendCommandDescriptor[] commandDescriptors) {
		return new JMSSubscriptionEvent(commandDescriptors, watcher);
	}

}
