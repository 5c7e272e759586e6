/*
 * Adds getQueue and four send forms to the message-producer wrapper for scripts. The send form is
 * chosen by argument count: 1 is a message; 2 is a queue and a message; 4 is a message, delivery
 * mode, priority and time to live; 5 is a queue followed by those four. Each form unwraps the
 * script objects with toJavaObject and calls QueueSender.send on the inherited messageProducer,
 * cast to QueueSender. A successful send returns script null. A JMSException is reported through
 * RemoteErrorHandler and the call returns null.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueueSender;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

public class JMSQueueSenderObject extends JMSMessageProducerObject {

  private static final long serialVersionUID = 3025642437822032100L;

  public JMSQueueSenderObject(Evaluator evaluator) {
    super(evaluator);
  }

  static public boolean matchesTypename(String otn, int hash) {
    return (hash == JMSQueueSender.getESClassname().hashCode() &&
        JMSQueueSender.getESClassname().equals(otn));
  }

  /**
   * Ignores the arguments; the producer must be set by other code before the wrapper can send.
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSQueueSenderObject(getEvaluator());
  }

    /**
     * {@inheritDoc}
     */
    @Override
    public ESValue doIndirectCall(
        Evaluator evaluator, ESObject targetObject, String functionName,
        ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
      ESValue retval = ESNull.theNull;
      int hash = functionName.hashCode();
      try {
        if (hash == JMSQueueSender.esIMgetQueueHash && functionName.equals("getQueue")) {
          retval = getQueue();
          return retval;
        } else if (hash == JMSQueueSender.esIMsendHash && functionName.equals("send")) {
          // Each count is checked by type before any cast. A script string where a
          // JMSMessageObject is expected is therefore caught by the validator, not by a
          // ClassCastException.
          if (arguments.length == 1) {
            ArgumentsValidator.checkArguments(functionName, arguments, JMSMessageObject.class);
            send((JMSMessageObject)arguments[0]);
            return retval;
          }
          if (arguments.length == 2) {
            ArgumentsValidator.checkArguments(functionName, arguments, JMSQueueObject.class, JMSMessageObject.class);
            send((JMSQueueObject)arguments[0], (JMSMessageObject)arguments[1]);
            return retval;
          }
          if (arguments.length == 4) {
            ArgumentsValidator.checkArguments(functionName, arguments, JMSMessageObject.class, ESNumber.class, ESNumber.class, ESNumber.class);
            // Delivery mode and priority go through toInt32. Time to live is read as a double and
            // cast to long, so 1500.7 milliseconds becomes 1500.
            send((JMSMessageObject)arguments[0], arguments[1].toInt32(), arguments[2].toInt32(), (long)arguments[3].toESNumber().doubleValue());
            return retval;
          }
          if (arguments.length == 5) {
            ArgumentsValidator.checkArguments(functionName, arguments, JMSQueueObject.class, JMSMessageObject.class, ESNumber.class, ESNumber.class, ESNumber.class);
            send((JMSQueueObject)arguments[0], (JMSMessageObject)arguments[1], arguments[2].toInt32(), arguments[3].toInt32(), (long)arguments[4].toESNumber().doubleValue());
            return retval;
          }
          // Counts 0, 3 and 6 or more land here; 3 gives "Wrong number of arguments for send: 3".
          // This EcmaScriptException is not caught by the JMSException handler.
          throw new EcmaScriptException("Wrong number of arguments for send: " + arguments.length);
        }
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
       } catch (final JMSException jmse) {
        RemoteErrorHandler.fireJMSError("RemoteError", JMSQueueSender.getESClassname(), functionName, jmse, getEvaluator());
        return retval;
      }
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
      return new JMSQueueSenderObject(evaluator);
    }

    /**
     * Unlike the browser and receiver versions there is no null check. A null queue still produces
     * a JMSQueueObject whose destination is null.
     */
    private ESValue getQueue() throws JMSException {
      ESValue value = ESNull.theNull;
      final Queue queue = ((QueueSender)messageProducer).getQueue();
      value = new JMSQueueObject(getEvaluator());
      ((JMSQueueObject)value).setDestination(queue);
      return value;
    }

    /**
     * Uses the producer's default delivery mode, priority and time to live, and its own queue.
     */
    private void send(JMSMessageObject message) throws JMSException {
      ((QueueSender)messageProducer).send((Message)message.toJavaObject());
    }

    /**
     * Sends to the producer's own queue with the delivery settings given by the script.
     */
    private void send(JMSMessageObject message, int deliveryMode, int priority, long timeToLive) throws JMSException {
      ((QueueSender)messageProducer).send((Message)message.toJavaObject(), deliveryMode, priority, timeToLive);
    }

    /**
     * The target queue comes from the script wrapper instead of the producer, and the delivery
     * settings are given explicitly.
     */
    private void send(JMSQueueObject queue, JMSMessageObject message, int deliveryMode, int priority, long timeToLive) throws JMSException {
      ((QueueSender)messageProducer).send((Queue)queue.toJavaObject(), (Message)message.toJavaObject(), deliveryMode, priority, timeToLive);
    }

    /**
     * Sends to the given queue with the producer's default delivery settings.
     */
    private void send(JMSQueueObject queue, JMSMessageObject message) throws JMSException {
      ((QueueSender)messageProducer).send((Queue)queue.toJavaObject(), (Message)message.toJavaObject());
    }
}
