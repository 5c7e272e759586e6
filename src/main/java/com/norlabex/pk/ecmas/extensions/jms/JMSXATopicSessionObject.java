/*
 * Wraps an XATopicSession: the XA calls are inherited from JMSXASessionObject, and the extra
 * script call getTopicSession returns a JMSTopicSessionObject that wraps the same Session.
 * setSession keeps the two wrappers in step by passing the session to both. The companion wrapper
 * is therefore usable only after setSession has been called.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSXATopicSession;

import javax.jms.Session;

public class JMSXATopicSessionObject extends JMSXASessionObject {

	private static final long serialVersionUID = 5423938651058879638L;

	/**
	 * Created once in the constructor and returned by identity, so every getTopicSession call
	 * gives the same script object.
	 */
	JMSTopicSessionObject topicSession;
	
	public void setSession(Session session){
		super.setSession(session);
		topicSession.setSession(session);
	}
	
	public JMSXATopicSessionObject(Evaluator evaluator) {
		super(evaluator);
		this.topicSession = new JMSTopicSessionObject(evaluator);
	}

	public static boolean matchesTypename(String name, int hash) {
		return 	(   (hash == JMSXATopicSession.getESClassname().hashCode()) 
				 && (JMSXATopicSession.getESClassname().equals(name)));
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new JMSXATopicSessionObject(this.getEvaluator());
	}

	/**
	 * No try block is needed because getTopicSession throws no JMSException; every other name,
	 * including the inherited XA calls, reaches the parent's doIndirectCall.
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval      = ESNull.theNull ;
		int hash = functionName.hashCode();
		if((hash == JMSXATopicSession.esIMgetTopicSessionHash ) && functionName.equals("getTopicSession")){
			retval = getTopicSession();
			return retval;
		} else {
			return super.doIndirectCall(evaluator, thisObject, functionName,arguments);
		}
	}
	
	private ESValue getTopicSession(){
		return this.topicSession;
	}
	
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSXATopicSessionObject(evaluator);
	}
}
