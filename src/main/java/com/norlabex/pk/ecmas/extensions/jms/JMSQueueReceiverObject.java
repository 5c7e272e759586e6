/*
 * Adds getQueue to the message-consumer wrapper so scripts can ask a queue receiver which queue it
 * reads. The inherited messageConsumer field is cast to QueueReceiver, so it must hold one. The
 * queue comes back as a JMSQueueObject, or as script null when the receiver gives none. A
 * JMSException is reported through RemoteErrorHandler and the call returns null; other names go to
 * JMSMessageConsumerObject.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueueReceiver;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class JMSQueueReceiverObject extends JMSMessageConsumerObject {

  private static final long serialVersionUID = 4241818059992214067L;

  public JMSQueueReceiverObject(Evaluator evaluator) {
    super(evaluator);
  }

  static public boolean matchesTypename(String otn, int hash) {
    return (hash == JMSQueueReceiver.getESClassname().hashCode() &&
        JMSQueueReceiver.getESClassname().equals(otn));
  }

  /**
   * Ignores the arguments; the consumer must be set by other code before script calls.
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSQueueReceiverObject(getEvaluator());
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
        if (hash == JMSQueueReceiver.esIMgetQueueHash && functionName.equals("getQueue")) {
          retval = getQueue();
          return retval;
        }
        // Receive and close calls are handled by JMSMessageConsumerObject.
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
      } catch (final JMSException jmse) {
        RemoteErrorHandler.fireJMSError("RemoteError", JMSQueueReceiver.getESClassname(), functionName, jmse, getEvaluator());
        return retval;
      }
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
      return new JMSQueueReceiverObject(evaluator);
    }

    /**
     * Public, unlike the matching helpers in the browser and sender wrappers, so Java callers can
     * use it too. A null queue gives script null instead of an empty wrapper.
     */
    public ESValue getQueue() throws JMSException {
      ESValue value = ESNull.theNull;
      Queue queue = ((QueueReceiver)messageConsumer).getQueue();
      if (queue != null) {
        value = new JMSQueueObject(getEvaluator());
        ((JMSQueueObject)value).setDestination(queue);
      }
      return value;
    }
}
