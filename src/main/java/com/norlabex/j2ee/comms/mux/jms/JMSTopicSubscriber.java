/*
 * Receives events from the JMS topic named by the same system properties as the publisher and
 * forwards them to an IJMSTopicController for one session. initialise opens a non-transacted
 * auto-acknowledge session and registers this object as listener on a subscriber whose selector
 * admits only broadcast messages and those targeted at the controller's session ID. onMessage
 * checks the target again and passes Map payloads, with their topic and event paths, to
 * remoteTopicEvent. tearDown, also reached through stop, stops and closes what initialise opened;
 * sendMessage does nothing.
 */
package com.norlabex.j2ee.comms.mux.jms;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.IJMSTopicController;
import com.norlabex.j2ee.comms.jms.IJMSTopicHandler;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>Title: JMSTopicSubscriber</p>
 * <p>Description: listens to remote events and creates a remoteTopicEvent on the client controller</p>
 */

public class JMSTopicSubscriber implements IJMSTopicHandler, MessageListener
{
	private final IJMSTopicController controller;
	private InitialContext context;
	private Topic topic;
	private TopicConnectionFactory connectionFactory;
	private TopicConnection connection;
	private TopicSession session;
	private TopicSubscriber subscriber;
	private static final String EMPTY_STRING = "";
	/**
	 * Set only after connection.start succeeds, so tearDown only stops a connection that was
	 * actually started.
	 */
	private boolean connectionStarted;

	public JMSTopicSubscriber(IJMSTopicController controller)
	{
		this.controller = controller;
	}

	@Override
	public void initialise() throws JMSException {
		String topicName = SystemProperties.getInstance().getValue("remoteEventTopic.jndiNames.topicName");
		String connectionFactoryName= SystemProperties.getInstance().getValue("remoteEventTopic.jndiNames.tcfName");
		String providerURL = SystemProperties.getInstance().getValue("remoteEventTopic.providerUrl");

		String initialContextFactory = SystemProperties.getInstance().getValue("remoteEventTopic.initialContextFactory");

		Map<String, String> providerOptions = SystemProperties.getInstance().getPropertyMap("remoteEventTopic.provider.options");

		if(topicName == null || topicName.equals(EMPTY_STRING) || connectionFactoryName==null || connectionFactoryName.equals(EMPTY_STRING))
		{
			String message = "Error the topic and connection factory values must be defined";
			ShipsLog.out.asError("JMSTS001", message);
			throw new JMSException(message);
		}

		try
		{
			Properties properties = new Properties();
			
			if(providerURL != null && providerURL.length() > 0)
			{
				properties.put(Context.PROVIDER_URL, providerURL);
			}
            if(initialContextFactory !=null && initialContextFactory.length() > 0) {
            	properties.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
            }

            // Options are added last, so one with the URL or factory key replaces the values
            // above; principal and credentials can only come from these options.
            if (!providerOptions.isEmpty()) {
                properties.putAll(providerOptions);
            }
				
			context = new InitialContext(properties);
			topic = (Topic)context.lookup(topicName);
			connectionFactory = (TopicConnectionFactory) context.lookup(connectionFactoryName);
			if(properties.containsKey(Context.SECURITY_CREDENTIALS) && properties.containsKey(Context.SECURITY_PRINCIPAL))
			{
				connection = connectionFactory.createTopicConnection(properties.getProperty(Context.SECURITY_PRINCIPAL), properties.getProperty(Context.SECURITY_CREDENTIALS));
			}
			else
			{
				connection = connectionFactory.createTopicConnection();					
			}
			/**
			 * session is NOT transacted
			 * auto acknowledge
			 * see javax.jms.Session for the values available
			 */
			session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			
			//only accept messages that are either sent to all sessions or are targetted to this session
			String messageSelector =  "GT_TARGET_SESSION_ID" + " = '" + controller.getSessionID() + "'" +
				" OR " + "GT_TARGET_SESSION_ID" + " = ''"+
				" OR " + "GT_TARGET_SESSION_ID" + " IS NULL";

			// Example: for session S1 the selector is GT_TARGET_SESSION_ID = 'S1' OR
			// GT_TARGET_SESSION_ID = '' OR GT_TARGET_SESSION_ID IS NULL, so a message targeted at
			// S2 is filtered out by the provider and never reaches onMessage.
			ShipsLog.out.asDebug("JMSTS002", messageSelector, "JMSTopicSubscriber creating subscriber with message selector [{0}]");
			subscriber = session.createSubscriber(topic, messageSelector, false);
			subscriber.setMessageListener(this);	

			connection.start();
			connectionStarted = true;
		}
		catch (NamingException e)
		{
			ShipsLog.out.asError(e.getMessage());
			// Naming failures come only from the lookups, before this call creates a connection,
			// and are rethrown as a JMSException carrying just the message.
			throw new JMSException(e.getMessage());
		}
		catch (JMSException e)
		{
			// A failure after the connection exists closes it; a close error is only logged, so
			// the original exception is the one rethrown.
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (JMSException ce)
				{
					ShipsLog.out.asError(ce.getMessage());
				}
			}
			throw e;
		}
	}

    @Override
    public void onMessage(javax.jms.Message message) {
        try {
            String topicPath = message.getStringProperty("GT_REMOTE_TOPIC_PATH");
            String eventPath = message.getStringProperty("GT_EVENT_PATH");
            String targetSessionID = message.getStringProperty("GT_TARGET_SESSION_ID");
            String fromSessionID = message.getStringProperty("GT_SESSION_ID");
            String mySessionID = controller.getSessionID();
            // The target is checked again after the selector: a non-empty target that differs from
            // this session's ID is dropped. Example: target S2 on session S1 is logged and
            // ignored, while a null or empty target counts as a broadcast.
            if (targetSessionID != null && !targetSessionID.equals("")) {
                ShipsLog.out.asDebug("JMSTS004", fromSessionID, mySessionID, "Targetted Remote event from [{0}] received for session [{1}]");

                if (!targetSessionID.equals(mySessionID)) {
                    ShipsLog.out.asDebug("JMSTS005", fromSessionID, mySessionID,"Targetted Remote event from [{0}] ignored due session ID mismatch on [{1}]");
                    return;
                }
            } else {
                ShipsLog.out.asDebug("JMSTS003", fromSessionID, mySessionID, "Broadcast Remote event from [{0}] received for session [{1}]");
            }

            postEventToController(message, topicPath, eventPath);

        } catch (JMSException e) {
            ShipsLog.out.asError(e.getMessage());
        } catch (RemoteException e){
            ShipsLog.out.asError("JMSTS006", message, "Remote exception onMessage [{0}] from remote event topic for session");
            ShipsLog.out.asError(e);
		}
    }

    private void postEventToController(javax.jms.Message message, String topicPath, String eventPath) throws JMSException, RemoteException {
        // Messages lacking either path, or whose payload is not a Map, are dropped without
        // logging; a message carrying both paths must be an ObjectMessage for the cast to succeed.
        if(topicPath != null && eventPath!=null)
        {
            ObjectMessage objMessage = (ObjectMessage)message;
            Object data = objMessage.getObject();
            if(data instanceof Map){
                Map eventData = (Map)data;
                this.controller.remoteTopicEvent(topicPath, eventPath, eventData);
            }
        }
    }

    public void tearDown() throws JMSException
	{
		try{
            // Delivery is stopped first, then subscriber, session and connection are closed in
            // reverse order of creation and nulled, so a second tearDown or one after a partial
            // initialise skips what is already gone. The flag is cleared before stop, so a failed
            // stop is not repeated.
            if(connectionStarted){
                connectionStarted=false;
                connection.stop();
            }
            if(subscriber != null){
                subscriber.close();
                subscriber = null;
            }
            if(session != null){
                session.close();
                session = null;
            }
            if(connection != null){
                connection.close();
                connection = null;
            }
		}catch (JMSException e){
			ShipsLog.out.asError(e.getMessage());
			// A failure leaves the later fields set; the error is logged and rethrown.
			throw e;
        }
    }

	/**
	 * The subscriber only receives, so any data passed here is discarded.
	 */
	public void sendMessage(Serializable data, Map propertyMap) throws JMSException {
    // no-op on the subscriber
	}


	/**
	 * Close down the JMS subscriber and stop receiving remote events
	 * for the session
	 * @throws JMSException
	 */
	public void stop() throws JMSException
	{
		tearDown();
	}
	
	/**
	 * Close down the connection from accepting any incoming JMS messages.
	 * @throws JMSException
	 */
	public void stopListening() throws JMSException
	{
		try{
        	// Closes the connection but keeps every field and connectionStarted as they are,
        	// unlike tearDown; initialise must have created a connection first.
        	connection.close();
		}catch (JMSException e){
			ShipsLog.out.asError(e.getMessage());
			throw e;
		}		
	}
}
