/*
 * Adds createQueueConnection to the generic connection-factory wrapper, so scripts can open a
 * queue connection with the default identity or with a username and password. The inherited
 * connectionFactory field is cast to QueueConnectionFactory, so it must hold one when the method
 * runs. Each new QueueConnection is wrapped in a JMSQueueConnectionObject through setConnection. A
 * JMSException is reported through RemoteErrorHandler and the call then returns null. Other names
 * go to JMSConnectionFactoryObject.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueueConnectionFactory;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class JMSQueueConnectionFactoryObject extends JMSConnectionFactoryObject {

  private static final long serialVersionUID = -5694166196252436275L;

  public JMSQueueConnectionFactoryObject(Evaluator evaluator) {
      super(evaluator);
  }

  static public boolean matchesTypename(String otn, int hash) {
    return (hash == JMSQueueConnectionFactory.getESClassname().hashCode() &&
        JMSQueueConnectionFactory.getESClassname().equals(otn));
  }

  /**
   * Ignores the arguments; the new wrapper has only what the superclass constructor sets up.
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSQueueConnectionFactoryObject(getEvaluator());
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
        if (hash == JMSQueueConnectionFactory.esIMcreateQueueConnectionHash && functionName.equals("createQueueConnection")) {
          // With no arguments the factory's default identity is used. Any other count goes to the
          // validator, which expects exactly two ESString values, username first and password
          // second.
          if (arguments.length == 0)
            retval = createQueueConnection();
          else {
            ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
            // toString turns the checked script strings into Java strings before they reach the
            // factory.
            retval = createQueueConnection(arguments[0].toString(), arguments[1].toString());
          }
          return retval;
        }
        // Names other than createQueueConnection, such as the generic factory methods, are handled
        // by JMSConnectionFactoryObject.
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
      } catch (final JMSException jmse) {
        RemoteErrorHandler.fireJMSError("RemoteError", JMSQueueConnectionFactory.getESClassname(), functionName, jmse, getEvaluator());
        return retval;
      }
    }

    private ESValue createQueueConnection() throws JMSException {
      ESValue retval = ESNull.theNull;
      // The cast throws ClassCastException if the inherited factory is not a
      // QueueConnectionFactory.
      QueueConnection qc = ((QueueConnectionFactory)connectionFactory).createQueueConnection();
      retval = new JMSQueueConnectionObject(getEvaluator());
      ((JMSQueueConnectionObject)retval).setConnection(qc);
      return retval;
    }

    private ESValue createQueueConnection(String username, String password) throws JMSException {
      ESValue retval = ESNull.theNull;
      // Same as the no-argument form, but the connection is opened with the given credentials.
      QueueConnection qc = ((QueueConnectionFactory)connectionFactory).createQueueConnection(username, password);
      retval = new JMSQueueConnectionObject(getEvaluator());
      ((JMSQueueConnectionObject)retval).setConnection(qc);
      return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
      return new JMSQueueConnectionFactoryObject(evaluator);
    }
}
