/*
 * Wraps an XATopicConnectionFactory for scripts and overrides the script method
 * createTopicConnection so that it produces XA topic connections. doIndirectCall chooses between
 * the no-argument form and the username/password form. The private helpers call the factory held
 * in the inherited connectionFactory field and bind each created connection to a new
 * JMSXATopicConnectionObject. Every other call name goes to JMSTopicConnectionFactoryObject, and a
 * JMSException is routed to RemoteErrorHandler.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopicConnectionFactory;
import com.norlabex.common.bpd.base.JMSXATopicConnectionFactory;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

public class JMSXATopicConnectionFactoryObject extends JMSTopicConnectionFactoryObject{

	private static final long serialVersionUID = -4037249062147376512L;
	
	public JMSXATopicConnectionFactoryObject(Evaluator evaluator) {
		super(evaluator);
	}

	public static boolean matchesTypename(String name, int hash) {
		return 	(   (hash == JMSXATopicConnectionFactory.getESClassname().hashCode()) 
				 && (JMSXATopicConnectionFactory.getESClassname().equals(name)));
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new JMSXATopicConnectionFactoryObject(this.getEvaluator());
	}
	
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
		throws EcmaScriptException, NoSuchMethodException {

		ESValue retval      = ESNull.theNull ;
		int hash = functionName.hashCode();
		try {
			// The name and hash constant are the parent's, so a script calling
			// createTopicConnection on this object gets an XA connection wrapper, and the parent's
			// handling of that name is never reached.
			if((hash == JMSTopicConnectionFactory.esIMcreateTopicConnectionHash ) && functionName.equals("createTopicConnection")){
				// Exactly zero arguments selects the credential-free form. Any other count goes to
				// checkArguments, with two ESString types expected, before the first two arguments
				// are read by position as username and password.
				if(arguments.length == 0)
					retval = createXATopicConnection();
				else {		
					ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
					retval = createXATopicConnection(arguments[0].toString(), arguments[1].toString());
				}
				return retval;
			} else {
				return super.doIndirectCall(evaluator, thisObject, functionName,arguments);
			}
		} catch (JMSException e) {
			RemoteErrorHandler.fireJMSError("RemoteError",
					JMSXATopicConnectionFactory.getESClassname(), functionName,	e, getEvaluator());
		}
		return retval;
	} 
	
	private ESValue createXATopicConnection() throws JMSException {
		ESValue retval      = ESNull.theNull ;
		// Precondition: connectionFactory must hold an XATopicConnectionFactory, or this cast
		// throws ClassCastException.
		XATopicConnection topicConnection = ((XATopicConnectionFactory)connectionFactory).createXATopicConnection();
		retval = new JMSXATopicConnectionObject(this.getEvaluator());
		((JMSTopicConnectionObject)retval).setConnection(topicConnection);
		return retval;
	}
	
	private ESValue createXATopicConnection(String username, String password) throws JMSException {
		ESValue retval      = ESNull.theNull ;
		XATopicConnection topicConnection = ((XATopicConnectionFactory)connectionFactory).createXATopicConnection(username, password);
		retval = new JMSXATopicConnectionObject(this.getEvaluator());
		((JMSTopicConnectionObject)retval).setConnection(topicConnection);
		return retval;
	}

	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSXATopicConnectionFactoryObject(evaluator);
	}
}
