/*
 * Sends command-descriptor batches to a remote session over a shared JMS topic and feeds replies
 * back into one mux channel. The constructor builds a JMSTopicHandler with the link as its message
 * listener, and initialise must run before any send. sendInputGrasp publishes each batch tagged
 * with the session ID, direction TO and the event ID, and may arm a no-response timer. onMessage
 * accepts FROM messages for the same session, cancels the timer and passes the descriptors to
 * mux.handleChannelOutput. If the timer fires first, NoResponseTimerTask reports the batch through
 * mux.handleChannelFailure. The timer field is touched by both the sending thread and the JMS
 * delivery thread, and its start and stop methods are synchronized.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.mux.IGraspLink;
import com.norlabex.j2ee.comms.mux.SendGraspException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public class JMSGraspLink implements IGraspLink, MessageListener {
	/**
	 * Message property names and values shared with JMSTopicListener and JMSTopicHandler: TO marks
	 * requests sent by a link, FROM marks replies, and GTsessionID is the property the
	 * subscriber's selector filters on.
	 */
	public static final String DIRECTION = "DIRECTION";
	public static final String TO_DIRECTION = "TO";
	public static final String FROM_DIRECTION = "FROM";
	public static final String GT_SESSION_ID = "GTsessionID";
	public static final String CONNECTION_FACTORY = "connectionFactory";
	public static final String PROPERTY_MAP = "multiSession.sessionProps";
	public static final String GRASP_TOPIC = "graspTopic";
	public static final String EVENT_ID = "EVENT_ID";
	/**
	 * The remaining constants are system property keys that this link and JMSTopicListener both
	 * read.
	 */
	public static final String SYS_PROPERTY_RESPONSE_TIMEOUT = "multiSession.responseTimeout";
	public static final String MULTI_SESSION_PROVIDER_URL = "multiSession.providerUrl";
	public static final String MULTI_SESSION_INITIAL_CONTEXT_FACTORY = "multiSession.initialContextFactory";

	private final IMux mux;
	private final int channelID;
	private final String sessionID;
	private final IJMSTopicHandler handler;
	/**
	 * Base properties for every outgoing message; sendInputGrasp copies it and adds the event ID.
	 */
	private final HashMap jmsMessagePropertyMap;
	private Timer timer;
	private final long responseTimeoutMS;

	public JMSGraspLink(IMux mux, int channelID, String sessionID) {
		this.mux = mux;
		this.channelID = channelID;
		this.sessionID = sessionID;
		// sessionID must already be set here, because the handler builds its message selector from
		// it.
		this.handler = createJMSTopicHandler();
		jmsMessagePropertyMap = new HashMap();
		jmsMessagePropertyMap.put(GT_SESSION_ID, sessionID);
		jmsMessagePropertyMap.put(DIRECTION, TO_DIRECTION);

		// System Property is in seconds so convert to ms
		responseTimeoutMS = 1000 * SystemProperties.getValueAsInt(SYS_PROPERTY_RESPONSE_TIMEOUT);
		ShipsLog.out.asDebug("Setting responseTimeout to value [" + responseTimeoutMS + "ms] for session [" + sessionID + "]");
	}

	/**
	 * Opens the JNDI lookups, connection, session, subscriber and publisher, so it must come
	 * before sendInputGrasp.
	 */
	public void initialise() throws JMSException {
		handler.initialise();
	}

	@Override
	public void sendInputGrasp(SendCommandDescriptor[] descriptors, String eventID) throws SendGraspException {
		// The ArrayList becomes the ObjectMessage body via the Serializable cast, and the receiver
		// reads it back as a List.
		List graspList = new ArrayList();
		graspList.addAll(Arrays.asList(descriptors));
		try {
			Map messageEventIDMap = new HashMap(jmsMessagePropertyMap); // Each message needs own so copy original map
			messageEventIDMap.put(EVENT_ID, eventID);

			// Cancelling before arming keeps at most one pending timeout per link; a new send
			// replaces any earlier timer.
			stopTimeoutTimer();
			// The timer is armed before publishing so that a reply arriving quickly on the
			// delivery thread finds a timer to cancel, instead of the timer starting after the
			// reply and firing falsely.
			startTimeoutTimer(descriptors, eventID);
			handler.sendMessage((Serializable) graspList, messageEventIDMap);
		} catch (JMSException e) {
			// The message was not published, so the timeout is cancelled and the JMS failure
			// surfaces as SendGraspException.
			stopTimeoutTimer();
			throw new SendGraspException(e);
		}
	}

	/**
	 * Reads the topic and connection factory names from the multiSession.sessionProps map and the
	 * provider URL and context factory from single properties. It runs from the constructor, and a
	 * subclass may override it to supply another handler.
	 */
	protected IJMSTopicHandler createJMSTopicHandler() {

		Map jmsProperties = SystemProperties.getInstance().getPropertyMap(PROPERTY_MAP);
		String graspTopic = (String) jmsProperties.get(GRASP_TOPIC);
		String connectionFactoryName = (String) jmsProperties.get(CONNECTION_FACTORY);

		String providerURL = SystemProperties.getInstance().getValue(MULTI_SESSION_PROVIDER_URL);
		String initialContextFactory = SystemProperties.getInstance().getValue(MULTI_SESSION_INITIAL_CONTEXT_FACTORY);

		return new JMSTopicHandler(this, graspTopic, connectionFactoryName, providerURL, initialContextFactory, sessionID);
	}

	private synchronized void startTimeoutTimer(SendCommandDescriptor[] descriptors, String eventID) {
		// Only single-descriptor sends are timed; a batch of two or more descriptors never gets a
		// timeout.
		if (descriptors.length == 1) {
			SendCommandDescriptor descriptor = descriptors[0];
			int transportCode = descriptor.getTransportCode();
			// subscription requests (transport code 154) get no timeout
			if (154 != transportCode) {
				// The property is in seconds, so a value of 30 gives 30000 ms here; 0 or a
				// negative value arms no timer.
				if (responseTimeoutMS > 0) {
					TimerTask timeoutTask = new NoResponseTimerTask(descriptors, mux, channelID, eventID, sessionID);
					// Each timed send gets a new Timer with its own background thread, which the
					// cancel in stopTimeoutTimer ends.
					timer = new Timer();
					timer.schedule(timeoutTask, responseTimeoutMS);
				}
			}
		}
	}

	private synchronized void stopTimeoutTimer() {
		// timer is null until the first timed send; cancelling an already cancelled Timer has no
		// further effect.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onMessage(Message graspMessage) {
		try {
			String messageSessionID = graspMessage.getStringProperty(GT_SESSION_ID);
			String direction = graspMessage.getStringProperty(DIRECTION);
			// The handler subscribes with noLocal false on the same topic it publishes to, so the
			// link's own TO requests come back here and fall to the warning branch; only FROM
			// replies tagged with this session ID are handled.
			if (sessionID.equals(messageSessionID) && FROM_DIRECTION.equals(direction)) {
				stopTimeoutTimer();
				ObjectMessage objMessage = (ObjectMessage) graspMessage;
				String eventID = graspMessage.getStringProperty(EVENT_ID);
				List commandDescriptors = (List) objMessage.getObject();
				// The reply's own EVENT_ID property is passed on, so the mux can match the output
				// to the request.
				mux.handleChannelOutput(channelID, commandDescriptors, eventID);
			} else {
				ShipsLog.out.asWarning("JMSGL000", graspMessage, "Message delivered but not handled [{0}]");
			}
		} catch (JMSException e) {
			ShipsLog.out.asError("JGL 91: Error while processing message, the error message was " + e.getMessage());
		}
	}

	@Override
	public void stop() {
		// The timer is cancelled first so that no timeout can be reported once the connection is
		// closed.
		stopTimeoutTimer();
		try {
			handler.stop();
		} catch (JMSException e) {
			ShipsLog.out.asError("JGL 101: Error while closing connection, the error message was " + e.getMessage());
			ShipsLog.out.asDebug(Arrays.toString(e.getStackTrace()));
		}
	}

	@Override
	public void stopListening() {
		try {
			// Pauses delivery only; the connection stays open and any pending timer keeps running.
			handler.stopListening();
		} catch (JMSException e) {
			ShipsLog.out.asError("JGL 101: Error while closing connection, the error message was " + e.getMessage());
			ShipsLog.out.asDebug(Arrays.toString(e.getStackTrace()));
		}
	}
}
