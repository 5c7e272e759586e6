/*
 * Wraps an XA queue session for scripts. getQueueSession builds a plain JMSQueueSessionObject over
 * the same inherited session, and all other names go to JMSXASessionObject. This wrapper differs
 * from its siblings in keeping its own reference to the evaluator.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSXAQueueSession;

public class JMSXAQueueSessionObject extends JMSXASessionObject {

	private static final long serialVersionUID = 5083342397939914117L;
	/**
	 * This holds the constructor's evaluator, which is the one passed to super, and it is read
	 * only by getQueueSession.
	 */
	Evaluator ev;
	
	public JMSXAQueueSessionObject(Evaluator evaluator) {
		super(evaluator);
		this.ev = evaluator;
	}
	
	/**
	 * This function implements the constructor for
	 * JMSXAQueueSession.
	 * 
	 * @param evaluator -
	 *            our evaluator instance
	 * @return a new JMSXAQueueSessionObject instance
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSXAQueueSessionObject(evaluator);
	}
	
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// A script new produces a wrapper with no session until setSession is called.
		return (new JMSXAQueueSessionObject(getEvaluator()));
	}
	
	public static boolean matchesTypename(String typename, int typehash) {
		boolean match = false;
		if (typehash == JMSXAQueueSession.getESClassname().hashCode()) {
			if (JMSXAQueueSession.getESClassname().equals(typename)) {
				match = true;
			}
		}
		return match;
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESNull.theNull;
		int functionNameHash = functionName.hashCode();
		
		// There is no try block because getQueueSession declares no JMSException. Errors from the
		// parent go up to the caller as they are.
		if (functionNameHash == JMSXAQueueSession.esIMgetQueueSessionHash && functionName.equals("getQueueSession")) {
			retval = getQueueSession();
			
		} else {
			retval = super.doIndirectCall(evaluator, target, functionName, arguments);
		}
		return retval;
	}

	/**
	 * Builds a new queue session wrapper over this session from the stored evaluator. Every call
	 * returns a distinct object.
	 */
	private ESValue getQueueSession() {
		ESValue retval = ESNull.theNull;
		retval = new JMSQueueSessionObject(this.ev);
		((JMSQueueSessionObject)retval).setSession(session);
		return retval;
	}
}
