/*
 * Opens JMS topic resources through JNDI and uses one topic both to publish and to subscribe.
 * initialise looks up the topic and connection factory, opens a connection and a non-transacted
 * auto-acknowledge session, and attaches the listener with a session-ID selector. It then starts
 * the connection and creates a publisher. sendMessage, stop and stopListening work on the objects
 * initialise leaves in these fields, and stop closes the publisher, session and connection in that
 * order.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSTopicHandler implements IJMSTopicHandler {

	/**
	 * Needed only during initialise; it is closed in that method's finally block once the lookups
	 * are done.
	 */
	private Context context;
	private TopicConnectionFactory connectionFactory;
	private TopicConnection connection;
	private TopicSession session;
	private Topic topic;
	private TopicPublisher topicPublisher;
	private final String topicName;
	private final String connectionFactoryName;
	private final MessageListener messageListener;
	private String providerURL = "";
	private final String sessionID;
	private final String initialContextFactory;

	/**
	 * 
	 * @param messageListner
	 *            - the listener that will process messages
	 * @param topicName
	 *            - the name of the topic to subscribe to
	 * @param connectionFactoryName
	 *            - the name of the connection factory
	 * @param sessionID
	 *            - the session ID
	 */
	public JMSTopicHandler(MessageListener messageListner, String topicName, String connectionFactoryName, String providerURL, String initialContextFactory, String sessionID) {
		this.messageListener = messageListner;
		this.topicName = topicName;
		this.connectionFactoryName = connectionFactoryName;
		this.providerURL = providerURL;
		this.initialContextFactory = initialContextFactory;
		this.sessionID = sessionID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norlabex.j2ee.comms.jms.IJMSTopicHandler#initialise()
	 */
	@Override
	public void initialise() throws JMSException {
		// Both JNDI names are required; if either is null the error is logged and
		// IllegalArgumentException is thrown before anything is opened.
		if ((topicName != null) &&
				(connectionFactoryName != null)) {
			// Holds the connection while setup can still fail, so the finally block closes it; it
			// is reset to null once every step has succeeded.
			TopicConnection opened = null;
			try {
				Properties properties = new Properties();
				// A null or empty URL or factory is left out of the environment, so InitialContext
				// falls back to its default configuration for that entry.
				if (providerURL != null && providerURL.length() > 0) {
					properties.put(Context.PROVIDER_URL, providerURL);
				}

				if (initialContextFactory != null && initialContextFactory.length() > 0) {
					properties.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
				}

				context = new InitialContext(properties);
				topic = (Topic) context.lookup(topicName);
				connectionFactory = (TopicConnectionFactory) context.lookup(connectionFactoryName);
				connection = connectionFactory.createTopicConnection();
				opened = connection;
				session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
				// For session S1 the selector reads GTsessionID = 'S1' OR GTsessionID = '' OR
				// GTsessionID IS NULL, so the provider delivers messages for this session or with
				// no session set, and filters out those tagged with any other session.
				String messageSelector = JMSGraspLink.GT_SESSION_ID + " = '" + sessionID + "'" + 
				" OR " + JMSGraspLink.GT_SESSION_ID + " = ''" +
				" OR " + JMSGraspLink.GT_SESSION_ID + " IS NULL";
				ShipsLog.out.asDebug("JTH002", messageSelector,
						"JMSTopicHandler creating subscriber with message selector [{0}]");

				// noLocal is false, so messages this connection publishes are delivered back to
				// its own listener if the selector matches.
				TopicSubscriber consumer = session.createSubscriber(topic, messageSelector, false);
				// The listener is attached before connection.start so that no message arrives
				// while there is no listener to take it.
				consumer.setMessageListener(messageListener);
				connection.start();

				topicPublisher = session.createPublisher(topic);
				opened = null;
			} catch (NamingException e) {

				// A JNDI failure becomes an unchecked IllegalArgumentException carrying only the
				// message, and the finally block still closes any opened connection.
				throw new IllegalArgumentException(e.getMessage());
			} finally {
				if (opened != null) {
					try {
						opened.close();
					} catch (JMSException e) {
						// ignore, the original failure is reported
					}
				}
				// The context is closed on success as well; the topic and factory have already
				// been looked up.
				if (context != null) {
					try {
						context.close();
					} catch (NamingException e) {
						// ignore, the lookups are complete
					}
				}
			}
		} else {
			ShipsLog.out.asError("JTH 55:Error the grasp topic and connection factory should be defined in system properties");
			throw new IllegalArgumentException("Error the grasp topic and connection factory values must be defined ");
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norlabex.j2ee.comms.jms.IJMSTopicHandler#sendMessage(java.io.Serializable
	 * , java.util.Map)
	 */
	@Override
	public void sendMessage(Serializable data, Map<String, String> propertyMap) throws JMSException {
		// Relies on session and topicPublisher from a successful initialise. Each map entry
		// becomes a string property, which is what the subscriber's selector and the onMessage
		// filters read, for example GTsessionID and DIRECTION.
		ObjectMessage message = session.createObjectMessage();
		Iterator<Map.Entry<String, String>> itr = propertyMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> next = itr.next();
			message.setStringProperty(next.getKey(), next.getValue());
		}
		message.setObject(data);
		topicPublisher.publish(message);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norlabex.j2ee.comms.jms.IJMSTopicHandler#stop()
	 */
	@Override
	public void stop() throws JMSException {
		// The null checks let stop run after a failed or missing initialise. The nested finally
		// blocks still try to close the session and connection when an earlier close throws, and
		// the exception thrown last is the one that propagates.
		try {
			if (topicPublisher != null) {
				topicPublisher.close();
			}
		} finally {
			try {
				if (session != null) {
					session.close();
				}
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		}

	}

	/*
	 * (non-Javadoc)          
	 * 
	 * @see com.norlabex.j2ee.comms.jms.IJMSTopicHandler#stopListening()
	 */
	@Override
	public void stopListening() throws JMSException {        
		// Stops message delivery without closing anything; it needs the connection opened by
		// initialise.
		connection.stop();
	}
}
