/*
 * Gives scripts a JMS topic session and acts as the factory for the other topic wrappers. Each
 * helper casts the inherited session field to TopicSession and wraps the result in a new script
 * object. Publishers become JMSTopicPublisherObject with setMessageProducer applied, subscribers
 * become JMSTopicSubscriberObject with setMessageConsumer applied, and topics become
 * JMSTopicObject with setDestination applied. Names that are not handled here go to
 * JMSSessionObject. A JMSException is reported through RemoteErrorHandler, while unsubscribe turns
 * its own failures into an EcmaScriptException.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopicSession;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JMSTopicSessionObject extends JMSSessionObject {

	private static final long serialVersionUID = 3392877928423099363L;

	public JMSTopicSessionObject(Evaluator evaluator) {
		super(evaluator);
	}
	
	/**
	 * This function implements the constructor for
	 * JMSTopicSession.
	 * 
	 * @param evaluator -
	 *            our evaluator instance
	 * @return a new JMSTopicSessionObject instance
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSTopicSessionObject(evaluator);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return (new JMSTopicSessionObject(getEvaluator()));
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESNull.theNull;
		// The hash is compared first, and equals confirms the name, so a colliding hash alone
		// never selects a branch.
		int functionNameHash = functionName.hashCode();
		
		try {
			if (functionNameHash == JMSTopicSession.esIMcreateDurableSubscriberHash && functionName.equals("createDurableSubscriber")) {
				// Two arguments select the topic-and-name form. Any other count is checked against
				// the four-part shape of topic, name, selector and noLocal.
				if (arguments.length == 2) {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class, ESString.class);
					retval = createDurableSubscriber((JMSTopicObject)arguments[0], arguments[1].toString());
					
				} else {	
					ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class, ESString.class, ESString.class, ESBoolean.class);
					retval = createDurableSubscriber((JMSTopicObject)arguments[0], arguments[1].toString(),arguments[2].toString(), arguments[3].booleanValue());
				}
				
			} else if (functionNameHash == JMSTopicSession.esIMcreatePublisherHash && functionName.equals("createPublisher")) {
				// There is only one form, so the arguments are always checked against a single
				// topic.
				ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class);
				retval = createPublisher((JMSTopicObject)arguments[0]);
				
			} else if (functionNameHash == JMSTopicSession.esIMcreateSubscriberHash && functionName.equals("createSubscriber")) {
				// One argument creates a plain subscriber. Any other count is checked as topic,
				// selector and noLocal.
				if (arguments.length == 1) {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class);
					retval = createSubscriber((JMSTopicObject)arguments[0]);
										
				} else {
					ArgumentsValidator.checkArguments(functionName, arguments, JMSTopicObject.class, ESString.class, ESBoolean.class);
					retval = createSubscriber((JMSTopicObject)arguments[0], arguments[1].toString(), arguments[2].booleanValue());
				}
				
			} else if (functionNameHash == JMSTopicSession.esIMcreateTopicHash && functionName.equals("createTopic")) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
				// The topic name is taken from the script string's toString and passed straight to
				// the provider.
				retval = createTopic(arguments[0].toString());
				
			} else if (functionNameHash == JMSTopicSession.esIMunsubscribeHash && functionName.equals("unsubscribe")) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
				// retval stays null. unsubscribe catches every exception itself, so its failures
				// never reach the JMSException handler below.
				unsubscribe(arguments[0].toString());
				
			} else {
				retval = super.doIndirectCall(evaluator, target, functionName, arguments);
			}
			
			
		} catch (JMSException jmsex) {
			// If the handler returns, the script gets null, because retval is only assigned after
			// a helper succeeds.
			RemoteErrorHandler.fireJMSError("RemoteError", JMSTopicSession.getESClassname(), functionName, jmsex, getEvaluator());
		}

		return retval;
	}
	
	public static boolean matchesTypename(String typename, int typehash) {
		boolean match = false;
		if (typehash == JMSTopicSession.getESClassname().hashCode()) {
			if (JMSTopicSession.getESClassname().equals(typename)) {
				match = true;
			}
		}
		return match;
	}

	private ESValue createDurableSubscriber(JMSTopicObject topic, String name) throws JMSException {
		ESValue retval = ESNull.theNull;
		// The name identifies the durable subscription, and the same name is what unsubscribe
		// later takes.
		TopicSubscriber topicSubscriber = ((TopicSession)session).createDurableSubscriber((Topic)topic.toJavaObject(), name);
		retval = new JMSTopicSubscriberObject(getEvaluator());
		((JMSTopicSubscriberObject)retval).setMessageConsumer(topicSubscriber);
		return retval;
	}
	
	private ESValue createDurableSubscriber(JMSTopicObject topic, String name, String messageSelector, boolean noLocal) throws JMSException {
		ESValue retval = ESNull.theNull;
		// The selector and the noLocal flag are passed through unchanged. The
		// JMSTopicSubscriberObject.getNoLocal call on the result reads this flag back.
		TopicSubscriber topicSubscriber = ((TopicSession)session).createDurableSubscriber((Topic)topic.toJavaObject(), name, messageSelector, noLocal);
		retval = new JMSTopicSubscriberObject(getEvaluator());
		((JMSTopicSubscriberObject)retval).setMessageConsumer(topicSubscriber);
		return retval;
	}

	private ESValue createPublisher(JMSTopicObject topic) throws JMSException {
		ESValue retval = ESNull.theNull;
		// The returned wrapper receives the provider's publisher as its producer, which its
		// getTopic and publish depend on.
		TopicPublisher topicPublisher = ((TopicSession)session).createPublisher((Topic)topic.toJavaObject());
		retval = new JMSTopicPublisherObject(getEvaluator());
		((JMSTopicPublisherObject)retval).setMessageProducer(topicPublisher);
		return retval;
	}

	private ESValue createSubscriber(JMSTopicObject topic) throws JMSException {
		ESValue retval = ESNull.theNull;
		TopicSubscriber topicSubscriber = ((TopicSession)session).createSubscriber((Topic)topic.toJavaObject());
		retval = new JMSTopicSubscriberObject(getEvaluator());
		((JMSTopicSubscriberObject)retval).setMessageConsumer(topicSubscriber);
		return retval;
	}
	
	private ESValue createSubscriber(JMSTopicObject topic, String messageSelector, boolean noLocal) throws JMSException {
		ESValue retval = ESNull.theNull;
		// With noLocal true, the subscriber receives no messages published over its own
		// connection.
		TopicSubscriber topicSubscriber = ((TopicSession)session).createSubscriber((Topic)topic.toJavaObject(), messageSelector, noLocal);
		retval = new JMSTopicSubscriberObject(getEvaluator());
		((JMSTopicSubscriberObject)retval).setMessageConsumer(topicSubscriber);
		return retval;
	}

	private ESValue createTopic(String topicName) throws JMSException {
		ESValue retval = ESNull.theNull;
		// This creates a topic handle from a name without any lookup. Each call returns a new
		// JMSTopicObject.
		Topic topic = ((TopicSession)session).createTopic(topicName);
		retval = new JMSTopicObject(getEvaluator());
		((JMSTopicObject)retval).setDestination(topic);
		return retval;
	}

	/**
	 * The method is public and also reachable from Java. It catches every Exception, runtime ones
	 * included, and rethrows it with the cause attached and the message "Cannot unsubscribe.".
	 */
	public void unsubscribe(String name) throws EcmaScriptException {
		try {
			((TopicSession)session).unsubscribe(name);
		} catch (Exception e) {
			throw new EcmaScriptException("Cannot unsubscribe.", e);
		}
	}
	
	/**
	 * Returns the same class name that matchesTypename compares against.
	 */
	public static String getTypename() {
		return JMSTopicSession.getESClassname();
	}
}
