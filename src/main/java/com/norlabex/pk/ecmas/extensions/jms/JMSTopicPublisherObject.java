/*
 * Lets scripts publish JMS messages to a topic. doIndirectCall handles the script calls getTopic
 * and publish, and passes any other name to JMSMessageProducerObject. Each helper casts the
 * inherited messageProducer to TopicPublisher, so a producer must be set first, as
 * JMSTopicSessionObject.createPublisher does. publish picks its form from the argument count, and
 * ArgumentsValidator checks that shape before any cast. A JMSException from the provider goes to
 * RemoteErrorHandler rather than propagating; if the handler returns, the script receives null.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopicPublisher;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public class JMSTopicPublisherObject extends JMSMessageProducerObject {

	private static final long serialVersionUID = 1024907444367980635L;

	public JMSTopicPublisherObject(Evaluator evaluator) {
		super(evaluator);
	}

	/**
	 * This function implements the constructor for
	 * JMSTopicPublisher.
	 * 
	 * @param evaluator -
	 *            our evaluator instance
	 * @return a new JMSTopicPublisherObject instance
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		// The new wrapper has no producer until setMessageProducer is called on it.
		return new JMSTopicPublisherObject(evaluator);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// A script new gets a wrapper with no producer, so getTopic and publish have nothing to
		// act on until a producer is set.
		return (new JMSTopicPublisherObject(getEvaluator()));
	}

	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException  {
		ESValue retval = ESNull.theNull;
		// The hash is computed once and compared with the precomputed name hashes. The string
		// equals then runs only on a hash match, which rules out collisions.
		int functionNameHash = functionName.hashCode();
		
		try {
			if (functionNameHash == JMSTopicPublisher.esIMgetTopicHash && functionName.equals("getTopic")) {
				retval = getTopic();
				
			} else if (functionNameHash == JMSTopicPublisher.esIMpublishHash && functionName.equals("publish")) {
				// The form is chosen by count alone. For example, publish(msg, mode, prio, 60000)
				// takes the four-argument branch.
				if (arguments.length == 1) {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSMessageObject.class);
					publish((JMSMessageObject)arguments[0]);
					
				} else if (arguments.length == 2) {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class, JMSMessageObject.class);
					publish((JMSTopicObject)arguments[0], (JMSMessageObject)arguments[1]);
					
				} else if (arguments.length == 4) {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSMessageObject.class, ESNumber.class, ESNumber.class, ESNumber.class);
					// Time to live is read as a double and cast to long, not through toInt32. So
					// 3000000000 stays 3000000000 instead of wrapping to -1294967296, and 1500.7
					// becomes 1500.
					publish((JMSMessageObject)arguments[0], (arguments[1]).toInt32(), (arguments[2]).toInt32(), (long) (arguments[3]).toESNumber().doubleValue());
					
				} else if (arguments.length == 5) {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class, JMSMessageObject.class, ESNumber.class, ESNumber.class, ESNumber.class);
					publish((JMSTopicObject)arguments[0], (JMSMessageObject)arguments[1], (arguments[2]).toInt32(), (arguments[3]).toInt32(), (long) (arguments[4]).toESNumber().doubleValue());
				} else {
					// Zero or three arguments, or more than five, end up here.
					throw new EcmaScriptException("Wrong number of arguments for " + functionName + ": " + arguments.length);
				}
				
			} else {
				retval = super.doIndirectCall(evaluator, target, functionName, arguments);
			}
			
		} catch (JMSException jmsex) {
			// retval is assigned only after a helper succeeds, so if this handler returns, the
			// script sees null.
			RemoteErrorHandler.fireJMSError("RemoteError", JMSTopicPublisher.getESClassname(), functionName, jmsex, getEvaluator());
		}

		return retval;
	}

	/**
	 * The int hash is a cheap first filter, and equals confirms the match. The same test is used
	 * by each wrapper type in this package.
	 */
	public static boolean matchesTypename(String typename, int typehash) {
		boolean match = false;
		if (typehash == JMSTopicPublisher.getESClassname().hashCode()) {
			if (JMSTopicPublisher.getESClassname().equals(typename)) {
				match = true;
			}
		}
		return match;
	}

	private ESValue getTopic() throws JMSException {
		ESValue value = ESNull.theNull;
		// Each call returns a new JMSTopicObject around the publisher's own topic.
		Topic topic = ((TopicPublisher)messageProducer).getTopic();
		value = new JMSTopicObject(this.getEvaluator());
		((JMSTopicObject)value).setDestination(topic);
		return value;
	}

	private void publish(JMSMessageObject message) throws JMSException {
		((TopicPublisher)messageProducer).publish((Message)message.toJavaObject());
	}
	
	/**
	 * The message wrapper is converted with toJavaObject and cast to a JMS Message. The numbers go
	 * to the provider unchanged.
	 */
	private void publish(JMSMessageObject message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		((TopicPublisher)messageProducer).publish((Message)message.toJavaObject(), deliveryMode, priority, timeToLive);
	}
	
	/**
	 * The topic forms send to the given topic instead of the publisher's own.
	 */
	private void publish(JMSTopicObject topic, JMSMessageObject message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		((TopicPublisher)messageProducer).publish((Topic)topic.toJavaObject(), (Message)message.toJavaObject(), deliveryMode, priority, timeToLive);
	}

	private void publish(JMSTopicObject topic, JMSMessageObject message) throws JMSException {
		((TopicPublisher)messageProducer).publish((Topic)topic.toJavaObject(), (Message)message.toJavaObject());
	}

}
