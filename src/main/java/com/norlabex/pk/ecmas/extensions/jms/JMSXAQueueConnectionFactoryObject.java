/*
 * Adds XA queue connections to the queue connection factory wrapper. createXAQueueConnection casts
 * the inherited connectionFactory to XAQueueConnectionFactory. It wraps the result in a new
 * JMSXAQueueConnectionObject through setConnection. Every other name falls through to
 * JMSQueueConnectionFactoryObject. JMSException failures go to RemoteErrorHandler, and the script
 * then sees null.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSXAQueueConnectionFactory;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;

public class JMSXAQueueConnectionFactoryObject extends JMSQueueConnectionFactoryObject {

	private static final long serialVersionUID = 5600548984684102152L;

	/**
	 * Our Constructor
	 * @param evaluator - our evalutor instance
	 */
	public JMSXAQueueConnectionFactoryObject(Evaluator evaluator) {
		super(evaluator);
	}

	/**
	 * This function implements the constructor for
	 * JMSXAQueueConnectionFactory.
	 *
	 * @param evaluator - our evaluator instance
	 * @return a new JMSXAQueueConnectionFactoryObject instance
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		// The new wrapper has no connectionFactory set until its parent's setup supplies one.
		return new JMSXAQueueConnectionFactoryObject(evaluator);
	}

	public static boolean matchesTypename(String typename, int typehash) {
		boolean match = false;
		if (typehash == JMSXAQueueConnectionFactory.getESClassname().hashCode()) {
			if (JMSXAQueueConnectionFactory.getESClassname().equals(typename)) {
				match = true;
			}
		}
		return match;
	}
	
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// A script new yields an empty wrapper, just as initializeConstructor does.
		return (new JMSXAQueueConnectionFactoryObject(getEvaluator()));
	}

	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESNull.theNull;
		int functionNameHash = functionName.hashCode();
		
		try {
			if (functionNameHash == JMSXAQueueConnectionFactory.esIMcreateXAQueueConnectionHash && functionName.equals("createXAQueueConnection")) {
				// With no arguments, the provider's default user identity is used.
				if (arguments.length == 0) {
					retval = createXAQueueConnection();
				} else {
					// Any count other than zero is checked as user name and password strings, both
					// read with toString.
					ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
					retval = createXAQueueConnection(arguments[0].toString(), arguments[1].toString());
				}
				
			} else {
				retval = super.doIndirectCall(evaluator, target, functionName, arguments);
			}
			
		} catch (JMSException jmsex) {
			// retval is assigned only after the connection is created, so a failure leaves null.
			RemoteErrorHandler.fireJMSError("RemoteError", JMSXAQueueConnectionFactory.getESClassname(), functionName, jmsex, getEvaluator());
		}
		
		return retval;
	}

	private ESValue createXAQueueConnection() throws JMSException {
		ESValue retval = ESNull.theNull;
		// The cast requires the stored factory to be an XA queue factory. Calling setConnection
		// gives the result what it needs for createQueueSession and createXAQueueSession.
		XAQueueConnection xAQueueConnection = ((XAQueueConnectionFactory)connectionFactory).createXAQueueConnection();
		retval = new JMSXAQueueConnectionObject(getEvaluator());
		((JMSXAQueueConnectionObject)retval).setConnection(xAQueueConnection);
		return retval;
	}

	private ESValue createXAQueueConnection(String username, String password) throws JMSException {
		ESValue retval = ESNull.theNull;
		// The credentials go to the provider exactly as the script gave them.
		XAQueueConnection xAQueueConnection = ((XAQueueConnectionFactory)connectionFactory).createXAQueueConnection(username, password);
		retval = new JMSXAQueueConnectionObject(getEvaluator());
		((JMSXAQueueConnectionObject)retval).setConnection(xAQueueConnection);
		return retval;
	}
	
}
