/*
 * Abstracts a JMS provider behind one interface. initialise receives a raw map of parameters.
 * Callers then obtain queue and topic connection factories, their XA variants and destinations,
 * either by creating new ones or by looking up existing ones by name. Provider-specific properties
 * on these objects are read and set as strings. Every operation reports failure as
 * JMSProviderException.
 */
package com.norlabex.common.jms;

import java.util.Map;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;
import javax.transaction.xa.Xid;

/**
 * A JMS provider a script uses: creates or looks up connection factories and destinations and
 * reads and sets their provider-specific properties.
 */
public interface JMSProvider {

	void initialise(Map parameters) throws JMSProviderException;

	/**
	 * The create methods take no arguments, so what they build depends only on the provider's own
	 * state, such as the map it was initialised with.
	 */
	QueueConnectionFactory createQueueConnectionFactory() throws JMSProviderException;

	TopicConnectionFactory createTopicConnectionFactory() throws JMSProviderException;

	Queue createQueue() throws JMSProviderException;

	Topic createTopic() throws JMSProviderException;

	XAQueueConnectionFactory createXAQueueConnectionFactory() throws JMSProviderException;

	XATopicConnectionFactory createXATopicConnectionFactory() throws JMSProviderException;

	/**
	 * The lookup methods resolve an existing object by name instead of building a new one.
	 */
	QueueConnectionFactory lookupQueueConnectionFactory(String lookupName) throws JMSProviderException;

	TopicConnectionFactory lookupTopicConnectionFactory(String lookupName) throws JMSProviderException;

	Queue lookupQueue(String lookupName) throws JMSProviderException;

	Topic lookupTopic(String lookupName) throws JMSProviderException;

	/**
	 * Setters exist for the general ConnectionFactory and Destination types and for their queue
	 * and topic subtypes; every value is passed as a string, whatever its real type.
	 */
	void setConnectionFactoryProperty(ConnectionFactory factory, String propertyName, String propertyValue) throws JMSProviderException;

	void setQueueConnectionFactoryProperty(QueueConnectionFactory factory, String propertyName, String propertyValue) throws JMSProviderException;

	void setTopicConnectionFactoryProperty(TopicConnectionFactory factory, String propertyName, String propertyValue) throws JMSProviderException;

	void setDestinationProperty(Destination destination, String propertyName, String propertyValue) throws JMSProviderException;

	void setQueueProperty(Queue queue, String propertyName, String propertyValue) throws JMSProviderException;

	void setTopicProperty(Topic topic, String propertyName, String propertyValue) throws JMSProviderException;

	/**
	 * The getters mirror the setters and return each property value as a string.
	 */
	String getConnectionFactoryProperty(ConnectionFactory factory, String propertyName) throws JMSProviderException;

	String getQueueConnectionFactoryProperty(QueueConnectionFactory factory, String propertyName) throws JMSProviderException;

	String getTopicConnectionFactoryProperty(TopicConnectionFactory factory, String propertyName) throws JMSProviderException;

	String getDestinationProperty(Destination destination, String propertyName) throws JMSProviderException;

	String getQueueProperty(Queue queue, String propertyName) throws JMSProviderException;

	String getTopicProperty(Topic topic, String propertyName) throws JMSProviderException;

	/**
	 * Supplies a javax.transaction.xa Xid, the transaction branch identifier that goes with the XA
	 * factories above.
	 */
	Xid createXid() throws JMSProviderException;
}
