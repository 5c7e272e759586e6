/*
 * Wraps a JMS ConnectionFactory as a script-visible object that scripts can hold and pass around
 * but cannot create with new, since doConstruct throws. Java code injects the factory through
 * setConnectionFactory, and toJavaObject hands the same reference back. The field is transient, so
 * a deserialized instance holds null until it is set again.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSConnectionFactory;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.ConnectionFactory;

public abstract class JMSConnectionFactoryObject extends GTBuiltInPrototype {

  private static final long serialVersionUID = 3209618149535471300L;

  protected transient ConnectionFactory connectionFactory;

  /**
   * Compares the int hash before the string, so most mismatches are rejected without a full equals
   * call.
   */
  public static boolean matchesTypename(String name, int hash) {
    return hash == JMSConnectionFactory.getESClassname().hashCode()
        && JMSConnectionFactory.getESClassname().equals(name);
  }

  public JMSConnectionFactoryObject(Evaluator evaluator) {
    super(null, evaluator);
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
    throw new EcmaScriptException(
        "Cannot construct an instance of the abstract JMSConnectionFactory class");
  }

  public Object toJavaObject() {
    return connectionFactory;
  }

  public void setConnectionFactory(ConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }

  public void freeze() throws TypeError {
    ExceptionService.throwCannotBeFrozen();
  }

}
