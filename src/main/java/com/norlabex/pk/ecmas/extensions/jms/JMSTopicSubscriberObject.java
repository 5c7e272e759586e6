/*
 * Wraps a JMS topic subscriber for scripts. getNoLocal reads the flag from the inherited
 * messageConsumer cast to TopicSubscriber, getTopic yields null, and every other name goes to
 * JMSMessageConsumerObject. JMSTopicSessionObject creates these wrappers and sets their consumer
 * before returning them.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopicSubscriber;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.TopicSubscriber;

/** 
 * Implements the non-builtin JMSTopicSubscriber object type.
 */
public class JMSTopicSubscriberObject extends JMSMessageConsumerObject {

	private static final long serialVersionUID = -2877165249853585822L;

	/**
	 * Our Constructor
	 * @param evaluator - our evalutor instance
	 */
	public JMSTopicSubscriberObject(Evaluator evaluator) {
		super(evaluator);
	}

	/**
	 * This function implements the constructor for
	 * JMSTopicSubscriber.
	 *
	 * @param evaluator - our evaluator instance
	 * @return a new JMSTopicSubscriberObject instance
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSTopicSubscriberObject(evaluator);
	}
	
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return (new JMSTopicSubscriberObject(getEvaluator()));
	}

	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESNull.theNull;
		
		// The hash comparison runs before equals, so the string comparison happens only on a
		// likely match.
		int fnHash = functionName.hashCode();
		
		try {
			if (fnHash == JMSTopicSubscriber.esIMgetNoLocalHash && functionName.equals("getNoLocal")) {
				retval = getNoLocal();

			} else if (fnHash == JMSTopicSubscriber.esIMgetTopicHash && functionName.equals("getTopic")) {
				// getTopic is not supported here and yields null

			} else {
				// Receiving and closing are handled by the parent consumer wrapper.
				retval = super.doIndirectCall(evaluator, target, functionName, arguments);
			}
		} catch (JMSException jmsex) {
		    // A failure in getNoLocal ends here, and the script then receives null.
		    RemoteErrorHandler.fireJMSError("RemoteError", JMSTopicSubscriber.getESClassname(), functionName, jmsex, getEvaluator());
		}	
		return retval;
	}

	/**
	 * The hash comparison is a quick filter, and equals decides.
	 */
	public static boolean matchesTypename(String typename, int typehash) {
		boolean match = false;
		if (typehash == JMSTopicSubscriber.getESClassname().hashCode()) {
			if (JMSTopicSubscriber.getESClassname().equals(typename)) {
				match = true;
			}
		}
		return match;
	}

	private ESValue getNoLocal() throws JMSException {
		ESValue value = ESNull.theNull;
		// This reports the noLocal value the subscriber was created with, such as the flag passed
		// to JMSTopicSessionObject.createSubscriber.
		value = ESBoolean.makeBoolean(((TopicSubscriber)messageConsumer).getNoLocal());
		return value;
	}

}
