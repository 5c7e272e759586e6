/*
 * Exposes a JMS MessageProducer to FESI EcmaScript scripts as a built-in object. A script call
 * arrives at doIndirectCall by name. The name is matched first on a precomputed hash and then on
 * the string, argument types are checked, and the call goes to a wrapper that delegates to the
 * held producer and turns the result into an ES value. The producer must be set through
 * setMessageProducer before any forwarded call, because every wrapper dereferences it directly.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSMessageProducer;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.JMSException;
import javax.jms.MessageProducer;

public class JMSMessageProducerObject extends GTBuiltInPrototype {
	private static final long serialVersionUID = -5849304811355749781L;

	/**
	 * Transient, so it is not serialized and stays null after deserialization until
	 * setMessageProducer is called again.
	 */
	protected transient MessageProducer messageProducer;

	public JMSMessageProducerObject(Evaluator evaluator) {
		super(null, evaluator);
	}
	
	/**
	 * The hash is checked before the string so that most names fail cheaply. The caller must pass
	 * the hash of name, or a matching name is still rejected.
	 */
	public static boolean matchesTypename(String name, int hash) {
		return (hash == JMSMessageProducer.getESClassname().hashCode()) && JMSMessageProducer.getESClassname().equals(name);
	}
	
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
			throws EcmaScriptException {
		// The new object ignores thisObject and arguments and starts with no producer attached, so
		// a script cannot use it until Java code supplies one.
		return new JMSMessageProducerObject(getEvaluator());
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// The hash is compared first so that most names are rejected without a string comparison
		int hash = functionName.hashCode();
		// If a JMSException is handled in the catch block, this value is still ES null. The
		// getters only assign it after the producer call has succeeded.
		ESValue retval = ESNull.theNull;
		try {
			if( hash == JMSMessageProducer.esIMcloseHash && functionName.equals("close") ) {
				close();
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMgetDeliveryModeHash && functionName.equals("getDeliveryMode") ) {
				retval = getDeliveryMode();
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMgetDisableMessageIDHash && functionName.equals("getDisableMessageID") ) {
				retval = getDisableMessageID();
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMgetDisableMessageTimestampHash && functionName.equals("getDisableMessageTimestamp") ) {
				retval = getDisableMessageTimestamp();
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMgetPriorityHash && functionName.equals("getPriority") ) {
				retval = getPriority();
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMgetTimeToLiveHash && functionName.equals("getTimeToLive") ) {
				retval = getTimeToLive();
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMsetDeliveryModeHash && functionName.equals("setDeliveryMode") ) {
				// checkArguments is done before arguments[0] is read, so a wrong-typed or absent
				// first argument is rejected before any conversion.
				ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
				// toInt32 truncates the ES number, so a script value of 2.9 reaches the producer
				// as 2.
				setDeliveryMode(arguments[0].toInt32());
				return retval;
			}
		
			if( hash == JMSMessageProducer.esIMsetDisableMessageIDHash && functionName.equals("setDisableMessageID") ) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class);
				setDisableMessageID(arguments[0].booleanValue());
				return retval;
			}
			
			if( hash == JMSMessageProducer.esIMsetDisableMessageTimestampHash && functionName.equals("setDisableMessageTimestamp") ) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class);
				setDisableMessageTimestamp(arguments[0].booleanValue());
				return retval;
			}
				
			if( hash == JMSMessageProducer.esIMsetPriorityHash && functionName.equals("setPriority") ) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
				setPriority(arguments[0].toInt32());
				return retval;
			}
		
			if( hash == JMSMessageProducer.esIMsetTimeToLiveHash && functionName.equals("setTimeToLive") ) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
				// The ES number is narrowed by toInt32 first. The resulting int is then widened to
				// the producer's long time-to-live, so values beyond the int range do not arrive
				// unchanged.
				setTimeToLive(arguments[0].toInt32());
				return retval;
			}
			
			// Names matched by none of the branches above go to the superclass dispatch, which may
			// throw NoSuchMethodException.
			return super.doIndirectCall(evaluator, target, functionName, arguments);
		} catch( JMSException jmse ) {
			// A JMSException from any branch is reported with this class's ES name and the
			// function name. If the handler returns, ES null is returned.
			RemoteErrorHandler.fireJMSError( "RemoteError", JMSMessageProducer.getESClassname(), functionName, jmse, getEvaluator() );
		}
		
		return retval;
	}
	
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JMSMessageProducerObject(evaluator);
	}
	
	public void close() throws JMSException {
		messageProducer.close();
	}
	
	public ESValue getDeliveryMode() throws JMSException {
		ESValue retval = ESNull.theNull;
		// The producer's integer delivery mode code is returned as an ES number, without mapping
		// it to a name.
		retval = ESNumber.valueOf(messageProducer.getDeliveryMode());
		return retval;
	}
	
	public ESValue getDisableMessageID() throws JMSException {
		ESValue retval = ESNull.theNull;
		retval = ESBoolean.makeBoolean(messageProducer.getDisableMessageID());
		return retval;
	}
	
	public ESValue getDisableMessageTimestamp() throws JMSException {
		ESValue retval = ESNull.theNull;
		retval = ESBoolean.makeBoolean(messageProducer.getDisableMessageTimestamp());
		return retval;
	}
	
	public ESValue getPriority() throws JMSException {
		ESValue retval = ESNull.theNull;
		retval = ESNumber.valueOf(messageProducer.getPriority());
		return retval;
	}
	
	public ESValue getTimeToLive() throws JMSException {
		ESValue retval = ESNull.theNull;
		// The producer's long time-to-live is converted to an ES number.
		retval = ESNumber.valueOf(messageProducer.getTimeToLive());
		return retval;
	}
	
	public void setDeliveryMode(int deliveryMode) throws JMSException {
		messageProducer.setDeliveryMode(deliveryMode);
	}
	
	public void setDisableMessageID(boolean disableMessageID) throws JMSException {
		messageProducer.setDisableMessageID(disableMessageID);
	}
	
	public void setDisableMessageTimestamp(boolean disableMessageTimestamp) throws JMSException {
		messageProducer.setDisableMessageTimestamp(disableMessageTimestamp);
	}
	
	public void setPriority(int priority) throws JMSException {
		messageProducer.setPriority(priority);
	}
	
	public void setTimeToLive(int timeToLive) throws JMSException {
		messageProducer.setTimeToLive(timeToLive);
	}
	
	/**
	 * Attaches the producer that all the wrappers delegate to; replacing it redirects later calls.
	 */
	public void setMessageProducer(MessageProducer messageProducer) {
		this.messageProducer = messageProducer;
	}
	
	@Override
	public Object toJavaObject() {
		// Scripts unwrap this object to the raw producer, which is null if none has been set.
		return messageProducer;
	}
	
	@Override
	public void freeze() throws TypeError {
		// Freezing is refused through ExceptionService rather than applying the superclass
		// behaviour.
		ExceptionService.throwCannotBeFrozen();
	}
}
