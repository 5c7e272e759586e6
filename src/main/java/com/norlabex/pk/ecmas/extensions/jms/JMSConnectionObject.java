/*
 * Exposes a JMS Connection to scripts by routing script method calls onto the wrapped connection.
 * doIndirectCall matches the called name by hash and then by string, runs the matching private
 * helper, and passes any other name to the superclass. setConnection must run before any script
 * call, because every helper dereferences the field directly. A JMSException from any helper is
 * reported through RemoteErrorHandler.fireJMSError, together with this type name and the called
 * function name.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSConnection;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.Connection;
import javax.jms.JMSException;

public class JMSConnectionObject extends GTBuiltInPrototype {

  private static final long serialVersionUID = -2880370175014299938L;

  /**
   * Transient, so it is null after deserialization and before setConnection is called.
   */
  protected transient Connection connection;

  public static boolean matchesTypename(String name, int hash) {
    return hash == JMSConnection.getESClassname().hashCode()
        && JMSConnection.getESClassname().equals(name);
  }


  public JMSConnectionObject(Evaluator evaluator) {
    super(null, evaluator);
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
    return new JMSConnectionObject(getEvaluator());
  }

  /**
   * Calls that produce no value (close, setClientID, start, stop) leave retval as ESNull, so the
   * script sees null.
   */
  public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName,
      ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
    ESValue retval = ESNull.theNull;
    int hash = functionName.hashCode();
    try {
      if (hash == JMSConnection.esIMcloseHash && functionName.equals("close")) {
        close();
      } else if (hash == JMSConnection.esIMgetClientIDHash
          && functionName.equals("getClientID")) {
        retval = getClientID();
      } else if (hash == JMSConnection.esIMsetClientIDHash
          && functionName.equals("setClientID")) {
        // Requires one string argument before arguments[0] is read, and its string form is what
        // reaches the connection.
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        setClientID(arguments[0].toString());
      } else if (hash == JMSConnection.esIMstartHash && functionName.equals("start")) {
        start();
      } else if (hash == JMSConnection.esIMstopHash && functionName.equals("stop")) {
        stop();
      } else {
        return super.doIndirectCall(evaluator, target, functionName, arguments);
      }
    } catch (JMSException e) {
      RemoteErrorHandler.fireJMSError("RemoteError", JMSConnection.getESClassname(),
          functionName, e, getEvaluator());
    }
    return retval;
  }

  private void close() throws JMSException {
    connection.close();
  }

  private void start() throws JMSException {
    connection.start();
  }

  private void stop() throws JMSException {
    connection.stop();
  }

  private void setClientID(String clientID) throws JMSException {
    connection.setClientID(clientID);
  }

  /**
   * A connection with no client ID yields script null instead of an ESString wrapping null.
   */
  private ESValue getClientID() throws JMSException {
    ESValue retval = ESNull.theNull;
    String clientID = connection.getClientID();
    if (clientID != null) {
      retval = new ESString(clientID);
    }
    return retval;
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  /**
   * Returns the raw Connection, so Java code receiving this object gets the JMS connection itself.
   */
  public Object toJavaObject() {
    return connection;
  }

  public void freeze() throws TypeError {
    ExceptionService.throwCannotBeFrozen();
  }

}
