/*
 * Wraps a JMS XASession for the FESI script interpreter, exposing commit, rollback, getTransacted
 * and getXAResource to scripts and passing any other call name up to JMSSessionObject. Each script
 * call enters through doIndirectCall, which matches the name and calls a Java method on the
 * inherited session field, cast to XASession. That field must be set beforehand and must hold an
 * XASession, or the cast throws ClassCastException. getXAResource passes the session's resource to
 * a new JTAXAResourceObject, so XA control continues in that wrapper.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSXASession;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.XASession;
import javax.transaction.xa.XAResource;

public class JMSXASessionObject extends JMSSessionObject {
	
	private static final long serialVersionUID = 3234070972708942612L;
	
	public JMSXASessionObject(Evaluator evaluator) {
		super(evaluator);
	}

	public static boolean matchesTypename(String name, int hash) {
		return 	(   (hash == JMSXASession.getESClassname().hashCode()) 
				 && (JMSXASession.getESClassname().equals(name)));
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new JMSXASessionObject(this.getEvaluator());
	}

	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval      = ESNull.theNull ;
		int hash = functionName.hashCode();
		try {
			// The int hash comparison is only a cheap pre-filter; equals still decides, so a hash
			// collision cannot select the wrong branch.
			if((hash == JMSXASession.esIMcommitHash ) && functionName.equals("commit")){
				commit();
				return retval;
			} else if((hash == JMSXASession.esIMgetTransactedHash ) && functionName.equals("getTransacted")){
				retval = getTransacted();
				return retval;
			} else if((hash == JMSXASession.esIMgetXAResourceHash ) && functionName.equals("getXAResource")){
				retval = getXAResource();
				return retval;
			} else if((hash == JMSXASession.esIMrollbackHash ) && functionName.equals("rollback")){
				rollback();
				return retval;
			} else {
				return super.doIndirectCall(evaluator, thisObject, functionName,arguments);
			}
		} catch (JMSException e) {
			RemoteErrorHandler.fireJMSError("RemoteError",
					JMSXASession.getESClassname(), functionName,	e, getEvaluator());
		}
		return retval;
	}
	

	
	
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSXASessionObject(evaluator);
	}
	
	public void commit() throws JMSException {
		((XASession)session).commit();
	}

	public void rollback() throws JMSException {
		((XASession)session).rollback();
	}

	public ESValue getTransacted() throws JMSException {
		ESValue retval = ESNull.theNull;
		retval =  ESBoolean.makeBoolean(((XASession)session).getTransacted());
		return retval;
	}

	public ESValue getXAResource() {
		ESValue retval = ESNull.theNull;
		// Each call creates a fresh wrapper, so two calls give two distinct script objects around
		// whatever resource the session returns.
		XAResource resource = ((XASession)session).getXAResource();
		retval = new JTAXAResourceObject(this.getEvaluator());
		((JTAXAResourceObject)retval).setXAResource(resource);
		return retval;
	}
	

	/**
	 * Returns the wrapped session itself rather than this script object, for code that converts
	 * script values back to Java.
	 */
	public Object toJavaObject() {
		return session;
	}
}
