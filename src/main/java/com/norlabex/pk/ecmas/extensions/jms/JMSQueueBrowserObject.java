/*
 * Lets scripts run by the FESI evaluator use a JMS QueueBrowser by calling close,
 * getMessageSelector, getMessages and getQueue on it. The browser is not set by any constructor;
 * setQueueBrowser must supply it before any script call, because every helper reads the field
 * directly. doIndirectCall finds the function by comparing its hash and then the exact name, and
 * runs a private helper that turns the JMS result into a script value: a string or null, a message
 * enumeration wrapper, or a JMSQueueObject. Names it does not recognise are passed to
 * GTBuiltInPrototype.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueueBrowser;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

public class JMSQueueBrowserObject extends GTBuiltInPrototype {

  private static final long serialVersionUID = 4491891053530175340L;

  public JMSQueueBrowserObject(Evaluator evaluator) {
    super(null, evaluator);
  }

  /**
   * The int hash is checked first because the comparison is cheap, and equals then confirms the
   * match, so two names with the same hash cannot match by mistake. The hash should be
   * otn.hashCode().
   */
  static public boolean matchesTypename(String otn, int hash) {
    return (hash == JMSQueueBrowser.getESClassname().hashCode() &&
        JMSQueueBrowser.getESClassname().equals(otn));
  }

  /**
   * Ignores the script arguments and returns a new wrapper with no browser set, so setQueueBrowser
   * is still needed before use.
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSQueueBrowserObject(getEvaluator());
  }


  /**
   * Transient, so serialization skips it. After deserialization it is null until setQueueBrowser
   * is called again.
   */
  protected transient QueueBrowser queueBrowser;

    /**
     * {@inheritDoc}
     */
    @Override
    public ESValue doIndirectCall(
        Evaluator evaluator, ESObject targetObject, String functionName,
        ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
      // Starts as script null so the catch branch below always has a value to return.
      ESValue retval = ESNull.theNull;
      int hash = functionName.hashCode();
      // Only JMSException is caught here; EcmaScriptException and NoSuchMethodException, including
      // those from the superclass call, reach the caller.
      try {
        if (hash == JMSQueueBrowser.esIMcloseHash && functionName.equals("close")) {
          close();
          return retval;
        } else if (hash == JMSQueueBrowser.esIMgetMessageSelectorHash && functionName.equals("getMessageSelector")) {
          retval = getMessageSelector();
          return retval;
        } else if (hash == JMSQueueBrowser.esIMgetMessagesHash && functionName.equals("getMessages")) {
          retval = getMessages();
          return retval;
        } else if (hash == JMSQueueBrowser.esIMgetQueueHash && functionName.equals("getQueue")) {
          retval = getQueue();
          return retval;
        }
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
      } catch (final JMSException jmse) {
        // The error goes to the script through RemoteErrorHandler with the class and function
        // name. If that call returns normally, the script gets null instead of an exception.
        RemoteErrorHandler.fireJMSError("RemoteError", JMSQueueBrowser.getESClassname(), functionName, jmse, getEvaluator());
        return retval;
      }
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
      return new JMSQueueBrowserObject(evaluator);
    }

    @Override
    public void freeze() throws TypeError {
      // Scripts can never freeze this object; the request always ends in ExceptionService's error.
      ExceptionService.throwCannotBeFrozen();
    }

    private void close() throws JMSException {
      queueBrowser.close();
    }

    /**
     * Returns script null when the browser has no selector, and a script string holding the
     * selector otherwise.
     */
    private ESValue getMessageSelector() throws JMSException {
      ESValue retval = ESNull.theNull;
      String messageSelector = queueBrowser.getMessageSelector();
      if (messageSelector != null)
        retval = new ESString(messageSelector);
      return retval;
    }

    private ESValue getMessages() throws JMSException {
      ESValue retval = ESNull.theNull;
      Enumeration messages = queueBrowser.getEnumeration();
      // When the browser gives no enumeration, a wrapper built without one is returned, so scripts
      // get an enumeration object either way.
      if (messages != null) {
        retval = new JMSMessageEnumerationObject(getEvaluator(), messages);
      } else {
        retval = new JMSMessageEnumerationObject(getEvaluator());
      }
      return retval;
    }

    private ESValue getQueue() throws JMSException {
      ESValue value = ESNull.theNull;
      final Queue queue = queueBrowser.getQueue();
      // A null queue from the browser gives script null; otherwise the new JMSQueueObject gets
      // this queue as its destination.
      if (queue != null) {
        value = new JMSQueueObject(getEvaluator());
        ((JMSQueueObject)value).setDestination(queue);
      }
      return value;
    }

    public void setQueueBrowser(QueueBrowser queueBrowser) {
      this.queueBrowser = queueBrowser;
    }

    @Override
    public Object toJavaObject() {
      // Hands the raw QueueBrowser to Java code that unwraps this object; it is null if
      // setQueueBrowser has not been called.
      return queueBrowser;
    }
}
