/*
 * Lets scripts read messages from a JMS MessageConsumer. doIndirectCall matches the called name by
 * hash and then by string, runs a private helper that calls the consumer, and hands unknown names
 * to the superclass. The three receive helpers share one rule: a null message becomes script null,
 * and a real one is wrapped by newMessage as a text or generic message object. A JMSException from
 * any helper is reported through RemoteErrorHandler.fireJMSError. setMessageConsumer must be
 * called before scripts use the object.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSMessageConsumer;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.TextMessage;

public class JMSMessageConsumerObject extends GTBuiltInPrototype {

  private static final long serialVersionUID = -5914211401962000657L;

  /**
   * Transient, so it is null after deserialization until setMessageConsumer runs again.
   */
  protected transient MessageConsumer messageConsumer;

  public static boolean matchesTypename(String name, int hash) {
    return hash == JMSMessageConsumer.getESClassname().hashCode()
        && JMSMessageConsumer.getESClassname().equals(name);
  }

  public JMSMessageConsumerObject(Evaluator evaluator) {
    super(null, evaluator);
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
    return new JMSMessageConsumerObject(getEvaluator());
  }
  
  /**
   * close has no result, so it leaves retval as ESNull.
   */
  public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName,
                                ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
    ESValue retval = ESNull.theNull;
    int hash = functionName.hashCode();
    try {
      if (hash == JMSMessageConsumer.esIMcloseHash &&
          functionName.equals("close")) {
        close();
      } else if (hash == JMSMessageConsumer.esIMgetMessageSelectorHash &&
          functionName.equals("getMessageSelector")) {
        retval = getMessageSelector();
      } else if (hash == JMSMessageConsumer.esIMreceiveHash &&
          functionName.equals("receive")) {
        // With no arguments the blocking receive is used, which under JMS waits until a message
        // arrives or the consumer is closed.
        if (arguments.length == 0) {
          retval = receive();
        } else {
          // Otherwise the first argument must be a number. It is cast to long, dropping any
          // fraction, so receive(1500.9) waits at most 1500 ms, and under JMS a timeout of 0 never
          // expires.
          ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
          retval = receive((long) arguments[0].toESNumber().doubleValue());
        }
      } else if (hash == JMSMessageConsumer.esIMreceiveNoWaitHash &&
          functionName.equals("receiveNoWait")) {
        // receiveNoWait returns at once, giving script null when nothing is queued.
        retval = receiveNoWait();
      } else {
        return super.doIndirectCall(evaluator, target, functionName, arguments);
      } 
    } catch (JMSException e) {
      RemoteErrorHandler.fireJMSError("RemoteError",
          JMSMessageConsumer.getESClassname(), functionName, e, getEvaluator());
    }
    return retval;
  }

  public static ESObject initializeConstructor(Evaluator evaluator) {
    return new JMSMessageConsumerObject(evaluator);
  }

  private void close() throws JMSException {
    messageConsumer.close();
  }

  /**
   * A consumer with no selector gives script null rather than an ESString.
   */
  private ESValue getMessageSelector() throws JMSException {
    ESValue retval = ESNull.theNull;
    String messageSelector = messageConsumer.getMessageSelector();
    if (messageSelector != null) {
      retval = new ESString(messageSelector);
    }
    return retval;
  }

  private ESValue receive() throws JMSException {
    ESValue retval = ESNull.theNull;
    Message message = messageConsumer.receive();
    if (message != null) {
      retval = newMessage(message);
    }
    return retval;
  }

  private ESValue receive(long timeout) throws JMSException {
    ESValue retval = ESNull.theNull;
    Message message = messageConsumer.receive(timeout);
    if (message != null) {
      retval = newMessage(message);
    }
    return retval;
  }

  private ESValue receiveNoWait() throws JMSException {
    ESValue retval = ESNull.theNull;
    Message message = messageConsumer.receiveNoWait();
    if (message != null) {
      retval = newMessage(message);
    }
    return retval;
  }

  /**
   * TextMessage is tested first because it is also a Message; reversing the order would wrap every
   * text message as a plain JMSMessageObject. Any other message type gets the generic wrapper.
   */
  private ESValue newMessage(Message message) {
    ESValue retval;
    if (message instanceof TextMessage) {
      retval = new JMSTextMessageObject(getEvaluator());
      ((JMSTextMessageObject)retval).setMessage(message);
    } else {
      retval = new JMSMessageObject(getEvaluator());
      ((JMSMessageObject)retval).setMessage(message);
    }
    return retval;
  }

  public void setMessageConsumer(MessageConsumer messageConsumer) {
    this.messageConsumer = messageConsumer;
  }

  public Object toJavaObject() {
    return messageConsumer;
  }

  public void freeze() throws TypeError {
    ExceptionService.throwCannotBeFrozen();
  }

}
