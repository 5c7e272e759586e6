/*
 * Wraps a javax.jms.Queue for scripts, on top of the generic destination wrapper whose destination
 * field holds the queue. Adds getQueueName, and answers toString with the queue's own text instead
 * of passing it to the superclass. The destination must already be set through setDestination and
 * must be a Queue, because both methods cast it. A JMSException is reported through
 * RemoteErrorHandler and the call returns null.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueue;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Queue;

public class JMSQueueObject extends JMSDestinationObject {

  private static final long serialVersionUID = 8494281728015882546L;

  public JMSQueueObject(Evaluator evaluator) {
    super(evaluator);
  }

  static public boolean matchesTypename(String otn, int hash) {
    return (hash == JMSQueue.getESClassname().hashCode() &&
        JMSQueue.getESClassname().equals(otn));
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSQueueObject(getEvaluator());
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
        if (hash == JMSQueue.esIMgetQueueNameHash && functionName.equals("getQueueName")) {
          retval = getQueueName();
          return retval;
        } else if (hash == JMSQueue.esIMtoStringHash && functionName.equals("toString")) {
          retval = destToString();
          return retval;
        }
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
      } catch (final JMSException jmse) {
        RemoteErrorHandler.fireJMSError("RemoteError", JMSQueue.getESClassname(), functionName, jmse, getEvaluator());
        return retval;
      }
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
      return new JMSQueueObject(evaluator);
    }

    /**
     * The initial null is always overwritten; the name comes straight from the wrapped queue as a
     * script string.
     */
    private ESValue getQueueName() throws JMSException {
      ESValue value = ESNull.theNull;
      value = new ESString(((Queue)destination).getQueueName());
      return value;
    }

    /**
     * Public and throws no JMSException, unlike getQueueName. It needs only a Queue destination.
     */
    public ESValue destToString() {
      return new ESString(((Queue)destination).toString());
    }
}
