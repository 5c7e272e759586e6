/*
 * Adapts an enumeration of JMS messages to scripts, reusing GTEnumerationObject for the iteration
 * and overriding only nextElement to convert each element. The enumeration comes from the
 * two-argument constructor. The evaluator-only constructors, used by doConstruct and
 * initializeConstructor, pass none to the superclass.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSMessageEnumeration;
import com.norlabex.pk.ecmas.extensions.util.GTEnumerationObject;

import java.util.Enumeration;

import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * JMSMessageEnumerationObject wraps an enumeration of JMS messages,
 * handing out each element as a script message object.
 */
public class JMSMessageEnumerationObject extends GTEnumerationObject {

  private static final long serialVersionUID = 583517050110007839L;

  public static boolean matchesTypename(String name, int hash) {
    return hash == JMSMessageEnumeration.getESClassname().hashCode()
        && JMSMessageEnumeration.getESClassname().equals(name);
  }

  public static ESObject initializeConstructor(Evaluator evaluator) {
    return new JMSMessageEnumerationObject(evaluator);
  }

  public JMSMessageEnumerationObject(Evaluator evaluator) {
    super(evaluator);
  }

  public JMSMessageEnumerationObject(Evaluator evaluator, Enumeration enumeration) {
    super(evaluator, enumeration);
  }

  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
      throws EcmaScriptException {
    return new JMSMessageEnumerationObject(getEvaluator());
  }

  /**
   * Text messages are checked before the general Message type so that they get the text wrapper.
   * An element that is not a Message at all is returned as script null instead of raising an
   * error, so callers cannot tell it apart from an absent value.
   */
  public Object nextElement() {
    Object object = enumeration.nextElement();
    ESValue message = ESNull.theNull;
    if (object instanceof TextMessage) {
      message = new JMSTextMessageObject(getEvaluator());
      ((JMSTextMessageObject)message).setMessage((TextMessage)object);
    } else if (object instanceof Message) {
      message = new JMSMessageObject(getEvaluator());
      ((JMSMessageObject)message).setMessage((Message)object);
    }
    return message;
  }

}
