/*
 * Holds a JMS Destination for scripts without exposing any script methods of its own. Instances
 * made by doConstruct or initializeConstructor start with a null destination. Java code fills it
 * through setDestination and reads it back through toJavaObject.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSDestination;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.Destination;

/**
 * JMSDestinationObject is a script-side holder for a JMS Destination.
 */
public class JMSDestinationObject extends GTBuiltInPrototype {

  private static final long serialVersionUID = -8230441778127219956L;

  /**
   * Transient, so it is not serialized and must be set again after deserialization.
   */
  protected transient Destination destination;

  public static boolean matchesTypename(String name, int hash) {
    return hash == JMSDestination.getESClassname().hashCode()
        && JMSDestination.getESClassname().equals(name);
  }

  public JMSDestinationObject(Evaluator evaluator) {
    super(null, evaluator);
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
    return new JMSDestinationObject(getEvaluator());
  }

  public static ESObject initializeConstructor(Evaluator evaluator) {
    return new JMSDestinationObject(evaluator);
  }

  public Object toJavaObject() {
    return destination;
  }

  public void setDestination(Destination destination) {
    this.destination = destination;
  }

  /**
   * Freezing is routed to ExceptionService.throwCannotBeFrozen in place of the inherited
   * behaviour.
   */
  public void freeze() throws TypeError {
    ExceptionService.throwCannotBeFrozen();
  }

}
