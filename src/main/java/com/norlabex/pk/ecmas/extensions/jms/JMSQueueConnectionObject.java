/*
 * Adds createQueueSession to the generic JMS connection wrapper for scripts. The script passes a
 * boolean transacted flag and a number for the acknowledge mode; both are checked by
 * ArgumentsValidator and the number is converted with toInt32. The inherited connection field is
 * cast to QueueConnection, and the new QueueSession is wrapped in a JMSQueueSessionObject. A
 * JMSException is reported through RemoteErrorHandler and the call returns null.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueueConnection;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

public class JMSQueueConnectionObject extends JMSConnectionObject {

  private static final long serialVersionUID = 5977084566261557455L;

  public JMSQueueConnectionObject(Evaluator evaluator) {
    super(evaluator);
  }

  static public boolean matchesTypename(String otn, int hash) {
    return (hash == JMSQueueConnection.getESClassname().hashCode() &&
        JMSQueueConnection.getESClassname().equals(otn));
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSQueueConnectionObject(getEvaluator());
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
        if (hash == JMSQueueConnection.esIMcreateQueueSessionHash && functionName.equals("createQueueSession")) {
          // Both arguments are required. toInt32 drops any fraction, so 1.9 becomes 1, which is
          // Session.AUTO_ACKNOWLEDGE.
          ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class, ESNumber.class);
          retval = createQueueSession(arguments[0].booleanValue(), arguments[1].toInt32());
          return retval;
        }
        // All other names, including the generic connection methods, go to JMSConnectionObject.
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
      } catch (final JMSException jmse) {
        RemoteErrorHandler.fireJMSError("RemoteError", JMSQueueConnection.getESClassname(), functionName, jmse, getEvaluator());
        return retval;
      }
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
      return new JMSQueueConnectionObject(evaluator);
    }

    /**
     * The cast needs the inherited connection to be a QueueConnection. The session wrapper gets
     * the session through setSession before it is returned.
     */
    private ESValue createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
      ESValue retval = ESNull.theNull;
      QueueSession session = ((QueueConnection)connection).createQueueSession(transacted, acknowledgeMode);
      retval = new JMSQueueSessionObject(getEvaluator());
      ((JMSQueueSessionObject)retval).setSession(session);
      return retval;
    }

}
