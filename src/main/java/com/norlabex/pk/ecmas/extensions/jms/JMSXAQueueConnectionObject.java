/*
 * Exposes an XA queue connection to scripts. createQueueSession casts the inherited connection to
 * QueueConnection and wraps the result in JMSQueueSessionObject. createXAQueueSession casts it to
 * XAQueueConnection and wraps the result in JMSXAQueueSessionObject. Any other name goes to
 * JMSConnectionObject. JMSXAQueueConnectionFactoryObject builds these wrappers and sets their
 * connection.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSXAQueueConnection;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;

public class JMSXAQueueConnectionObject extends JMSConnectionObject {

	private static final long serialVersionUID = -7139326687107168321L;

	public JMSXAQueueConnectionObject(Evaluator evaluator) {
		super(evaluator);
	}

	/**
	 * This function implements the constructor for
	 * JMSXAQueueConnection.
	 * 
	 * @param evaluator -
	 *            our evaluator instance
	 * @return a new JMSXAQueueConnectionObject instance
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSXAQueueConnectionObject(evaluator);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return (new JMSXAQueueConnectionObject(getEvaluator()));
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESNull.theNull;
		// The hash is compared first, and equals then confirms the name.
		int functionNameHash = functionName.hashCode();
		
		try {
			if (functionNameHash == JMSXAQueueConnection.esIMcreateQueueSessionHash && functionName.equals("createQueueSession")) {
				// The arguments are checked as a boolean and a number. toInt32 turns a script
				// number such as 1.0 into the int 1 for the acknowledge mode.
				ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class, ESNumber.class);
				retval = createQueueSession(arguments[0].booleanValue(), arguments[1].toInt32());

			} else if (functionNameHash == JMSXAQueueConnection.esIMcreateXAQueueSessionHash && functionName.equals("createXAQueueSession")) {
				// No arguments are checked, so any arguments passed are ignored.
				retval = createXAQueueSession();

			} else {
				retval = super.doIndirectCall(evaluator, target, functionName, arguments);
			}
			
		} catch (JMSException jmsex) {
			// If the handler returns, retval is still null.
			RemoteErrorHandler.fireJMSError("RemoteError", JMSXAQueueConnection.getESClassname(), functionName, jmsex, getEvaluator());
		}

		return retval;
	}

	public static boolean matchesTypename(String typename, int typehash) {
		boolean match = false;
		if (typehash == JMSXAQueueConnection.getESClassname().hashCode()) {
			if (JMSXAQueueConnection.getESClassname().equals(typename)) {
				match = true;
			}
		}
		return match;
	}

	private ESValue createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
		ESValue retval = ESNull.theNull;
		// The cast to QueueConnection works because XAQueueConnection extends QueueConnection in
		// JMS. The transacted flag and acknowledge mode go to the provider unchanged.
		QueueSession queueSession = ((QueueConnection)connection).createQueueSession(transacted, acknowledgeMode);
		retval = new JMSQueueSessionObject(getEvaluator());
		((JMSQueueSessionObject)retval).setSession(queueSession);
		return retval;
	}

	private ESValue createXAQueueSession() throws JMSException {
		ESValue retval = ESNull.theNull;
		// This needs the stored connection to be an XA queue connection, and the session it
		// creates is wrapped by JMSXAQueueSessionObject.
		XAQueueSession xaQueueSession = ((XAQueueConnection)connection).createXAQueueSession();
		retval = new JMSXAQueueSessionObject(getEvaluator());
		((JMSXAQueueSessionObject)retval).setSession(xaQueueSession);
		return retval;
	}

}
