/*
 * Joins a JMS topic subscription to the universal controller. initialise creates a
 * JMSTopicSubscriber bound to this controller and starts it, and release tears that subscriber
 * down, so release relies on initialise having run. remoteTopicEvent wraps a topic path, event
 * path and event data in a RemoteTopicEvent with this controller as its source and hands it to the
 * universal controller. The session ID is always taken from the universal controller, never stored
 * here.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.j2ee.comms.Controller;
import com.norlabex.j2ee.comms.IJMSTopicController;
import com.norlabex.j2ee.comms.RemoteTopicEvent;
import com.norlabex.j2ee.comms.mux.jms.JMSTopicSubscriber;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.util.Map;

import javax.jms.JMSException;

public class JMSTopicController extends Controller implements IJMSTopicController {

	private static final long serialVersionUID = 2623179531505118127L;

	private JMSTopicSubscriber subscriber;
	/**
	 * Receives every remote topic event and supplies the session ID.
	 */
	private final IUniversalController universalController;

	public JMSTopicController(IUniversalController universalController, GTProcessEngine processEngineEJB) {
		super(processEngineEJB);
		this.universalController = universalController;
	}

	@Override
	public void initialise() throws JMSException {
		// A new subscriber replaces any earlier one without tearing it down, so each initialise
		// should be paired with a release.
		subscriber = new JMSTopicSubscriber(this);
		subscriber.initialise();
	}

	@Override
	public void release() throws JMSException {
		subscriber.tearDown();
	}

	@Override
	public void remoteTopicEvent(String topicPath, String eventPath, Map eventData) {
		IEvent event = new RemoteTopicEvent(topicPath, eventPath, eventData, this);
		universalController.handleRemoteTopicEvent(event);
	}

	@Override
	public String getSessionID() {
		return universalController.getSessionID();
	}

}
