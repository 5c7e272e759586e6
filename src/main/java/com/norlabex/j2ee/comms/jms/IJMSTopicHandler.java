/*
 * Wraps one JMS topic used both to publish property-tagged serializable messages and to receive
 * them; initialise must succeed before the other calls.
 */
package com.norlabex.j2ee.comms.jms;

import java.io.Serializable;
import java.util.Map;

import javax.jms.JMSException;

public interface IJMSTopicHandler {
	public abstract void initialise() throws JMSException;

	public abstract void sendMessage(Serializable data, Map<String, String> propertyMap) throws JMSException;

	public abstract void stop() throws JMSException;

	public abstract void stopListening() throws JMSException;

}
