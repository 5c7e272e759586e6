/*
 * Publishes serializable payloads to a JMS topic found through JNDI. initialise must run first: it
 * reads the topic name, connection factory name, provider URL, context factory and extra provider
 * options from system properties, opens a non-transacted auto-acknowledge session and a publisher,
 * and starts the connection. sendMessage copies the given map onto each ObjectMessage as string
 * properties before publishing; tearDown, also reached through stop, closes publisher, session and
 * connection and clears every JMS field.
 */
package com.norlabex.j2ee.comms.mux.jms;

import FESI.Data.ESString;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.jms.IJMSTopicHandler;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * <p>Title: JMSTopicPublisher</p>
 * <p>Description: publishes a remote event to the topic that is available to all sessions </p>
 */

public class JMSTopicPublisher extends PortableRemoteObject implements IJMSTopicHandler, Remote
{
	private InitialContext context;
	private Topic topic;
	private TopicConnectionFactory connectionFactory;
	private TopicConnection connection;
	private TopicSession session;
	private TopicPublisher publisher;
	private static final String EMPTY_STRING = "";
	
	public JMSTopicPublisher() throws RemoteException
	{
	}

	public void initialise() throws JMSException
	{
		String topicName = SystemProperties.getInstance().getValue("remoteEventTopic.jndiNames.topicName");
		String connectionFactoryName= SystemProperties.getInstance().getValue("remoteEventTopic.jndiNames.tcfName");
		String providerURL = SystemProperties.getInstance().getValue("remoteEventTopic.providerUrl");
		String initialContextFactory = SystemProperties.getInstance().getValue("remoteEventTopic.initialContextFactory");
		Map<String, String> providerOptions = SystemProperties.getInstance().getPropertyMap("remoteEventTopic.provider.options");
		
		
		// The topic and connection factory names are required, and an absent or empty value fails
		// before any JNDI work; the provider URL and context factory are optional and set only
		// when non-empty.
		if(topicName == null || topicName.equals(EMPTY_STRING) || connectionFactoryName==null || connectionFactoryName.equals(EMPTY_STRING))
		{
			ShipsLog.out.asError("JMSTP001: Error the topic and connection factory values must be defined");
			throw new JMSException("Error the topic and connection factory values must be defined");
		}
		
		Properties properties = new Properties();
		
		if(providerURL != null && providerURL.length() > 0)
		{
			properties.put(Context.PROVIDER_URL, providerURL);
		}
		if(initialContextFactory!=null && initialContextFactory.length() > 0)
		{
			properties.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		}
		
        // Options are added after the URL and factory, so an option with the same key replaces
        // them; getPropertyMap must return a non-null map here.
        if (!providerOptions.isEmpty()) {
            properties.putAll(providerOptions);
        }
		
		try
		{
			context = new InitialContext(properties); 
			topic = (Topic) context.lookup(topicName);
			connectionFactory = (TopicConnectionFactory) context.lookup(connectionFactoryName);
			// Principal and credentials can only come from the provider options; both must be
			// present, otherwise the factory's default connection is used.
			if(properties.containsKey(Context.SECURITY_CREDENTIALS)
					&& properties.containsKey(Context.SECURITY_PRINCIPAL))
			{
				connection = connectionFactory.createTopicConnection(
						properties.getProperty(Context.SECURITY_PRINCIPAL),
						properties.getProperty(Context.SECURITY_CREDENTIALS));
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
			try
			{
				session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				ShipsLog.out.asDebug("JMSTP002: JMSTopicPublisher creating publisher for " + topicName);
				publisher = session.createPublisher(topic);
				connection.start();
			}
			catch (JMSException e)
			{
				// A failure after the connection exists closes it before rethrowing, so a
				// half-built publisher does not leave a connection open.
				closeConnectionQuietly();
				throw e;
			}
		}
		catch (NamingException e)
		{
			ShipsLog.out.asError(e.getMessage());
			ShipsLog.out.asError(e.fillInStackTrace());
			throw new JMSException(e.getMessage());
		}
	}
	
	public void sendMessage(Serializable data, Map<String, String> propertyMap) throws JMSException
	{
		ObjectMessage objMessage = session.createObjectMessage();
		
		Iterator<Map.Entry<String, String>> itr = propertyMap.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String, String> next = itr.next();
			// Every entry becomes a string property, including GT_TARGET_SESSION_ID, which the
			// subscriber's message selector matches against its own session ID.
			objMessage.setStringProperty(next.getKey(), next.getValue());
		}
		
		//if targetSessionID is not empty (and the data is a map) go ahead and add targetSessionID to the message
		String targetSessionID=propertyMap.get("GT_TARGET_SESSION_ID");
		// A non-empty target is also written into a Map payload under targetSessionID as an
		// ESString, changing the caller's map. Example: target S1 with a Map payload adds
		// targetSessionID=S1; a non-Map payload carries the target only as a property.
		if(targetSessionID!=null && !targetSessionID.equals("") && data instanceof Map){
			((Map)data).put("targetSessionID", new ESString(targetSessionID));
		}
		
		objMessage.setObject(data);
		
		ShipsLog.out.asDebug("JMSTP001", objMessage, "Sending message [{0}]");
		
		publisher.publish(objMessage);
	}
	
	public void tearDown() throws JMSException, NullPointerException
	{
		try{
			// Closed in reverse order of creation. If any of these is null, before initialise or
			// after an earlier tearDown, the NullPointerException is logged and rethrown; the
			// finally block clears every field either way, so initialise can run again.
			publisher.close();
			session.close();
			connection.close();
		}catch (JMSException e){
			ShipsLog.out.asError(e.getMessage());
			closeConnectionQuietly();
			throw e;
		}catch (NullPointerException npe){
			ShipsLog.out.asError(npe.getMessage());
			throw npe;
		}finally{
			context = null;
			topic = null;
			connectionFactory = null;
			connection = null;
			session = null;
			publisher = null;
		}
	}
	
	/**
	 * Close down the JMS publisher
	 * @throws JMSException
	 */
	public void stop() throws JMSException
	{
		tearDown();
	}
	
	private void closeConnectionQuietly()
	{
		try{
			if(connection != null) connection.close();
		}catch (JMSException ce){
			ShipsLog.out.asError(ce.getMessage());
		}
	}
	
	/**
	 * Close down the connection.
	 * @throws JMSException
	 */
	public void stopListening() throws JMSException
	{
		try{
        	// Closes only the connection and leaves every field set, unlike tearDown.
        	connection.close();
		}catch (JMSException e){
			ShipsLog.out.asError(e.getMessage());
			throw e;
		}		
	}
    

}
