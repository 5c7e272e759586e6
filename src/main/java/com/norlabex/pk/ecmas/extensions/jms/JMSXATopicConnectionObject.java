/*
 * Wraps an XATopicConnection for scripts and adds two session factories: createTopicSession yields
 * a plain JMSTopicSessionObject, and createXATopicSession yields a JMSXATopicSessionObject.
 * doIndirectCall checks the name and validates arguments where needed. It then calls a private
 * helper that casts the inherited connection field and wraps the new JMS session. Other names go
 * to JMSTopicConnectionObject. A JMSException from either helper is routed to RemoteErrorHandler,
 * and if that handler returns, the caller gets null.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSXATopicConnection;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

public class JMSXATopicConnectionObject extends JMSTopicConnectionObject {

	private static final long serialVersionUID = 6231920474062790689L;
	
	public JMSXATopicConnectionObject(Evaluator evaluate) {
		super(evaluate);
	}

	public static boolean matchesTypename(String name, int hash) {
		return 	(   (hash == JMSXATopicConnection.getESClassname().hashCode()) 
				 && (JMSXATopicConnection.getESClassname().equals(name)));
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new JMSXATopicConnectionObject(this.getEvaluator());
	}
	
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSXATopicConnectionObject(evaluator);
	}
	
	/**
	 * Builds a non-XA session even on an XA connection, through the TopicConnection interface that
	 * XATopicConnection extends.
	 */
	private ESValue createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
		ESValue retval      = ESNull.theNull ;
		TopicSession topicSession = ((TopicConnection)connection).createTopicSession(transacted, acknowledgeMode);
		retval = new JMSTopicSessionObject(this.getEvaluator());
		((JMSTopicSessionObject)retval).setSession(topicSession);
		return retval;
	}
	
	private ESValue createXATopicSession() throws JMSException {
		ESValue retval      = ESNull.theNull ;
		// Requires connection to hold an XATopicConnection; a plain TopicConnection would work for
		// createTopicSession but fail this cast with ClassCastException.
		XATopicSession topicSession = ((XATopicConnection)connection).createXATopicSession();
		retval = new JMSXATopicSessionObject(this.getEvaluator());
		((JMSXATopicSessionObject)retval).setSession(topicSession);
		return retval;
	}

	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
		throws EcmaScriptException, NoSuchMethodException {

		ESValue retval      = ESNull.theNull ;
		int hash = functionName.hashCode();
		try {
			if((hash == JMSXATopicConnection.esIMcreateTopicSessionHash ) && functionName.equals("createTopicSession")){
				// Arguments are read by position after validation. For example, (false, 1) asks
				// for a non-transacted session with acknowledge mode 1, which is
				// Session.AUTO_ACKNOWLEDGE; toInt32 turns the script number into the int mode.
				ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class, ESNumber.class);
				retval = createTopicSession(arguments[0].booleanValue(), arguments[1].toInt32());
				return retval;
			} else if((hash == JMSXATopicConnection.esIMcreateXATopicSessionHash ) && functionName.equals("createXATopicSession")){
				retval = createXATopicSession();
				return retval;
			} else {
				return super.doIndirectCall(evaluator, thisObject, functionName,arguments);
			}
		} catch (JMSException e) {
			RemoteErrorHandler.fireJMSError("RemoteError",
					JMSXATopicConnection.getESClassname(), functionName,	e, getEvaluator());
		}
		return retval;
	} 
}
