/*
 * Serves as a script-side constants holder for the two JMS delivery modes, resolving
 * NON_PERSISTENT and PERSISTENT to numbers taken from javax.jms.DeliveryMode. The values are
 * computed on every lookup rather than stored as properties. Any other name falls through to the
 * inherited ESObject lookup.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.JMSDeliveryMode;

import javax.jms.DeliveryMode;

/**
 * JMSDeliveryModeObject acts like a class with static properties on it.
 * Allowing access to the following properties:
 * 
 * JMSDeliveryMode.NON_PERSISTENT
 * JMSDeliveryMode.PERSISTENT
 * 
 */
public class JMSDeliveryModeObject extends ESObject {

  private static final long serialVersionUID = -2367986557053027094L;

  public static boolean matchesTypename(String name, int hash) {
    return hash == JMSDeliveryMode.getESClassname().hashCode()
        && JMSDeliveryMode.getESClassname().equals(name);
  }

  public JMSDeliveryModeObject(Evaluator evaluator) {
    super(null, evaluator);
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
    return new JMSDeliveryModeObject(getEvaluator());
  }

  /**
   * Scope-chain lookups and direct lookups go through separate methods, so both are overridden
   * with the same checks. A new constant must be added to both, or it will be visible through only
   * one path.
   */
  public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash)
      throws EcmaScriptException {
    if (hash == JMSDeliveryMode.esCFNON_PERSISTENTHash
        && propertyName.equals("NON_PERSISTENT")) {
      // The int constant is cast to long to select the long overload of ESNumber.valueOf.
      return ESNumber.valueOf((long) DeliveryMode.NON_PERSISTENT);
    } else if (hash == JMSDeliveryMode.esCFPERSISTENTHash
        && propertyName.equals("PERSISTENT")) {
      return ESNumber.valueOf((long) DeliveryMode.PERSISTENT);
    }
    return super.getPropertyInScope(propertyName, previousScope, hash);
  }

  public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
    if (hash == JMSDeliveryMode.esCFNON_PERSISTENTHash
        && propertyName.equals("NON_PERSISTENT")) {
      return ESNumber.valueOf((long) DeliveryMode.NON_PERSISTENT);
    } else if (hash == JMSDeliveryMode.esCFPERSISTENTHash
        && propertyName.equals("PERSISTENT")) {
      return ESNumber.valueOf((long) DeliveryMode.PERSISTENT);
    }
    return super.getPropertyIfAvailable(propertyName, hash);
  }

  public static ESObject initializeConstructor(Evaluator evaluator) {
    return new JMSDeliveryModeObject(evaluator);
  }

  /**
   * Returns the same class name that matchesTypename compares against.
   */
  public static String getTypename() {
    return JMSDeliveryMode.getESClassname();
  }

}
