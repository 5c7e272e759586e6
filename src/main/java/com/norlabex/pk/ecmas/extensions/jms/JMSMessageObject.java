package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.JMSMessage;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.GTStringEnumerationObject;

import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * The Class JMSMessageObject.
 */
public class JMSMessageObject extends GTBuiltInPrototype {

  private static final long serialVersionUID = 3970002594760085358L;

  /** The message. */
  protected transient Message message;

  /**
   * Returns a boolean value saying whether the receiver handles the specified
   * ClassnameObject value.
   *
   * @param className
   *          the class name object
   * @param hash
   *          the hash
   * @return boolean
   */
  public static boolean matchesTypename(String className, int hash) {
    // The cheap hash comparison runs first and the string comparison confirms it, so two names
    // with the same hash cannot both match.
    return hash == JMSMessage.getESClassname().hashCode()
        && JMSMessage.getESClassname().equals(className);
  }

  /**
   * Instantiates a new JMS Message object.
   * 
   * @param evaluator
   *          the evaluator
   */
  public JMSMessageObject(Evaluator evaluator) {
    // The prototype is null and no message is set yet. setMessage must be called before any script
    // method runs, because every method below dereferences message.
    super(null, evaluator);
  }

  /**
   * Constructs a new JMS Message object.
   * 
   * @return the new object
   */
  @Override
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
    // A script "new" gives a fresh wrapper with no message attached. It stays unusable for message
    // calls until setMessage supplies one.
    return new JMSMessageObject(getEvaluator());
  }

  /**
   * Gets an the property within the scope.
   * 
   * @param propertyName
   *          the property name string
   * @param previousScope
   *          the previous scope
   * @param hash
   *          the hash
   * @return the property in scope
   * @throws EcmaScriptException
   *           the FESI exception
   */
  @Override
  public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash)
      throws EcmaScriptException {

    // These three constants mirror javax.jms.Message: DEFAULT_DELIVERY_MODE is 2 (persistent),
    // DEFAULT_PRIORITY is 4 and DEFAULT_TIME_TO_LIVE is 0. They are answered here before the
    // normal scope lookup, so a script cannot shadow them on this object.
    if (hash == JMSMessage.esCFDEFAULT_DELIVERY_MODEHash
        && propertyName.equals("DEFAULT_DELIVERY_MODE")) {
      return ESNumber.valueOf(2L);
    }

    if (hash == JMSMessage.esCFDEFAULT_PRIORITYHash
        && propertyName.equals("DEFAULT_PRIORITY")) {
      return ESNumber.valueOf(4L);
    }

    if (hash == JMSMessage.esCFDEFAULT_TIME_TO_LIVEHash
        && propertyName.equals("DEFAULT_TIME_TO_LIVE")) {
      return ESNumber.valueOf(0L);
    }

    // Every other name resolves through the normal scope chain.
    return super.getPropertyInScope(propertyName, previousScope, hash);
  }

  /**
   * Gets an the property, if it is available.
   * 
   * @param propertyName
   *          the property name string
   * @param hash
   *          the hash
   * @return the property if available
   * @throws EcmaScriptException
   *           the FESI exception
   */
  @Override
  public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {

    // The same three constants are repeated for direct lookup. Any change to a name or value must
    // be made in getPropertyInScope as well, or the two lookup paths will disagree.
    if (hash == JMSMessage.esCFDEFAULT_DELIVERY_MODEHash
        && propertyName.equals("DEFAULT_DELIVERY_MODE")) {
      return ESNumber.valueOf(2L);
    }

    if (hash == JMSMessage.esCFDEFAULT_PRIORITYHash
        && propertyName.equals("DEFAULT_PRIORITY")) {
      return ESNumber.valueOf(4L);
    }

    if (hash == JMSMessage.esCFDEFAULT_TIME_TO_LIVEHash
        && propertyName.equals("DEFAULT_TIME_TO_LIVE")) {
      return ESNumber.valueOf(0L);
    }

    // Every other name falls back to the normal property lookup.
    return super.getPropertyIfAvailable(propertyName, hash);
  }

  /**
   * A class receives and processes indirect calls to a function, i.e. where the
   * 'callmethod' is evaluated in the scope determined by the property name.
   *
   * @param evaluator
   *          the evaluator
   * @param thisObject
   *          is the normally the this object
   * @param functionName
   *          the function name
   * @param arguments
   *          the arguments to the function
   * @return the ESValue result of the function call
   * @throws EcmaScriptException
   *           the ecma script exception
   * @throws NoSuchMethodException
   *           the no such method exception
   */
  @Override
  public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName,
      ESValue arguments[]) throws EcmaScriptException, NoSuchMethodException {

    // Setters and void operations return script null. Getters return null as well if a
    // JMSException stops them, because retval is assigned only after the call completes.
    ESValue retval = ESNull.theNull;

    // The hash is computed once and compared against precomputed constants before each string
    // comparison, so a miss is usually decided without comparing strings.
    int hash = functionName.hashCode();

    try {

      if (hash == JMSMessage.esIMacknowledgeHash
          && functionName.equals("acknowledge")) {
        acknowledge();
        return retval;
      }

      if (hash == JMSMessage.esIMclearBodyHash && functionName.equals("clearBody")) {
        clearBody();
        return retval;
      }

      if (hash == JMSMessage.esIMclearPropertiesHash
          && functionName.equals("clearProperties")) {
        clearProperties();
        return retval;
      }

      if (hash == JMSMessage.esIMgetPropertyNamesHash
          && functionName.equals("getPropertyNames")) {
        retval = getPropertyNames();
        return retval;
      }

      if (hash == JMSMessage.esIMpropertyExistsHash
          && functionName.equals("propertyExists")) {
        // The argument count and types are checked before arguments[0] is read. A failed check
        // surfaces as an EcmaScriptException, which the JMSException handler below does not catch.
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = propertyExists(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetBooleanPropertyHash
          && functionName.equals("setBooleanProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESBoolean.class);
        this.setBooleanProperty(arguments[0].toString(), arguments[1].booleanValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetBooleanPropertyHash
          && functionName.equals("getBooleanProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getBooleanProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetBytePropertyHash
          && functionName.equals("setByteProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
        // The Java cast keeps only the low 8 bits of the int. For example, 300 becomes 44 and 200
        // becomes -56, with no error.
        setByteProperty(arguments[0].toString(), (byte) arguments[1].toInt32());
        return retval;
      }

      if (hash == JMSMessage.esIMgetBytePropertyHash
          && functionName.equals("getByteProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getByteProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetDoublePropertyHash
          && functionName.equals("setDoubleProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
        // The value is passed as a full double, so no precision is lost here.
        setDoubleProperty(arguments[0].toString(), arguments[1].toESNumber().doubleValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetDoublePropertyHash
          && functionName.equals("getDoubleProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getDoubleProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetFloatPropertyHash
          && functionName.equals("setFloatProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
        // Narrowing to float rounds to about 7 significant digits. For example, 0.1 is stored as
        // 0.100000001490116...
        setFloatProperty(arguments[0].toString(),
            (float) arguments[1].toESNumber().doubleValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetFloatPropertyHash
          && functionName.equals("getFloatProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getFloatProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetIntPropertyHash
          && functionName.equals("setIntProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
        setIntProperty(arguments[0].toString(), arguments[1].toInt32());
        return retval;
      }

      if (hash == JMSMessage.esIMgetIntPropertyHash
          && functionName.equals("getIntProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getIntProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetShortPropertyHash
          && functionName.equals("setShortProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
        // The Java cast keeps only the low 16 bits. For example, 70000 becomes 4464 and 40000
        // becomes -25536, with no error.
        setShortProperty(arguments[0].toString(), (short) arguments[1].toInt32());
        return retval;
      }

      if (hash == JMSMessage.esIMgetShortPropertyHash
          && functionName.equals("getShortProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getShortProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetStringPropertyHash
          && functionName.equals("setStringProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
        setStringProperty(arguments[0].toString(), arguments[1].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMgetStringPropertyHash
          && functionName.equals("getStringProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getStringProperty(arguments[0].toString());
        return retval;

      }

      if (hash == JMSMessage.esIMsetLongPropertyHash
          && functionName.equals("setLongProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
        // The double-to-long cast truncates toward zero. For example, 1.9 becomes 1 and -1.9
        // becomes -1, NaN becomes 0, and values beyond the long range clamp to Long.MIN_VALUE or
        // Long.MAX_VALUE. Integers above 2^53 have already lost precision as doubles.
        setLongProperty(arguments[0].toString(), (long) arguments[1].toESNumber().doubleValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetLongPropertyHash
          && functionName.equals("getLongProperty")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        retval = getLongProperty(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSCorrelationIDHash
          && functionName.equals("setJMSCorrelationID")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        setJMSCorrelationID(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSCorrelationIDHash
          && functionName.equals("getJMSCorrelationID")) {
        retval = getJMSCorrelationID();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSDeliveryModeHash
          && functionName.equals("setJMSDeliveryMode")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
        // The number is narrowed with toInt32 and handed to the provider unchanged. This method
        // does not check that it is a valid delivery mode.
        setJMSDeliveryMode(arguments[0].toInt32());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSDeliveryModeHash
          && functionName.equals("getJMSDeliveryMode")) {
        retval = getJMSDeliveryMode();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSExpirationHash
          && functionName.equals("setJMSExpiration")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
        // The same double-to-long truncation applies as for setLongProperty. A fractional
        // millisecond value such as 1500.7 is stored as 1500.
        setJMSExpiration((long) arguments[0].toESNumber().doubleValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSExpirationHash
          && functionName.equals("getJMSExpiration")) {
        retval = getJMSExpiration();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSMessageIDHash
          && functionName.equals("setJMSMessageID")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        setJMSMessageID(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSMessageIDHash
          && functionName.equals("getJMSMessageID")) {
        retval = getJMSMessageID();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSPriorityHash
          && functionName.equals("setJMSPriority")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
        // No range check happens here. Whatever int results is passed straight to the provider.
        setJMSPriority(arguments[0].toInt32());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSPriorityHash
          && functionName.equals("getJMSPriority")) {
        retval = getJMSPriority();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSRedeliveredHash
          && functionName.equals("setJMSRedelivered")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class);
        setJMSRedelivered(arguments[0].booleanValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSRedeliveredHash
          && functionName.equals("getJMSRedelivered")) {
        retval = getJMSRedelivered();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSDestinationHash
          && functionName.equals("setJMSDestination")) {
        // checkArguments ensures the argument is a JMSDestinationObject, which makes the cast on
        // the next line valid.
        ArgumentsValidator.checkArguments(functionName, arguments, JMSDestinationObject.class);
        this.setJMSDestination((JMSDestinationObject) arguments[0]);
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSDestinationHash
          && functionName.equals("getJMSDestination")) {
        retval = getJMSDestination();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSReplyToHash
          && functionName.equals("setJMSReplyTo")) {
        ArgumentsValidator.checkArguments(functionName, arguments, JMSDestinationObject.class);
        this.setJMSReplyTo((JMSDestinationObject) arguments[0]);
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSReplyToHash
          && functionName.equals("getJMSReplyTo")) {
        retval = getJMSReplyTo();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSTimestampHash
          && functionName.equals("setJMSTimestamp")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
        // The same double-to-long truncation applies as for setJMSExpiration.
        this.setJMSTimestamp((long) arguments[0].toESNumber().doubleValue());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSTimestampHash
          && functionName.equals("getJMSTimestamp")) {
        retval = getJMSTimestamp();
        return retval;
      }

      if (hash == JMSMessage.esIMsetJMSTypeHash && functionName.equals("setJMSType")) {
        ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
        this.setJMSType(arguments[0].toString());
        return retval;
      }

      if (hash == JMSMessage.esIMgetJMSTypeHash && functionName.equals("getJMSType")) {
        retval = getJMSType();
        return retval;
      }

      // Names not handled above go to the superclass. That keeps the inherited functions reachable
      // and lets it report unknown names.
      return super.doIndirectCall(evaluator, thisObject, functionName, arguments);

    } catch (JMSException e) {

      // Only JMSException is handled here. The error is reported under this type's script class
      // name, together with the function that failed.
      String typeName = JMSMessage.getESClassname();
      RemoteErrorHandler.fireJMSError("RemoteError", typeName,
          functionName, e, getEvaluator());

    }

    // This is reached only after a reported JMSException. If fireJMSError returns normally, the
    // script receives null.
    return retval;
  }

  /**
   * Returns a wrapper without a message, like doConstruct. The caller must attach a message before
   * use.
   */
  public static ESObject initializeConstructor(Evaluator evaluator) {

    return new JMSMessageObject(evaluator);
  }

  /**
   * Gets the wrapped native Java object.
   *
   * @return the java object.
   */
  @Override
  public Object toJavaObject() {
    // Returns the wrapped JMS message itself. This is null until setMessage has been called.
    return message;
  }

  /**
   * Sets the message.
   * 
   * @param message
   *          the new message
   */
  protected void setMessage(Message message) {
    // Replaces the wrapped message. All later script calls on this object act on the new one.
    this.message = message;
  }

  /**
   * Sets the string property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setStringProperty(String propertyName, String propertyValue) throws JMSException {
    message.setStringProperty(propertyName, propertyValue);
  }

  /**
   * Gets the string property.
   * 
   * @param propertyName
   *          the property name
   * @return the string property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getStringProperty(String propertyName) throws JMSException {
    String value = message.getStringProperty(propertyName);
    return value == null ? ESNull.theNull : new ESString(value);
  }

  /**
   * Sets the int property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setIntProperty(String propertyName, int propertyValue) throws JMSException {
    message.setIntProperty(propertyName, propertyValue);
  }

  /**
   * Gets the int property.
   * 
   * @param propertyName
   *          the property name
   * @return the int property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getIntProperty(String propertyName) throws JMSException {
    return ESNumber.valueOf(message.getIntProperty(propertyName));
  }

  /**
   * Sets the boolean property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setBooleanProperty(String propertyName, boolean propertyValue) throws JMSException {
    message.setBooleanProperty(propertyName, propertyValue);
  }

  /**
   * Gets the boolean property.
   * 
   * @param propertyName
   *          the property name
   * @return the boolean property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getBooleanProperty(String propertyName) throws JMSException {
    return ESBoolean.makeBoolean(message.getBooleanProperty(propertyName));
  }

  /**
   * Sets the jMS correlation id.
   * 
   * @param jmsCorrelationID
   *          the jms correlation id
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSCorrelationID(String jmsCorrelationID) throws JMSException {
    message.setJMSCorrelationID(jmsCorrelationID);
  }

  /**
   * Gets the jMS correlation id.
   * 
   * @return the jms correlation id
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSCorrelationID() throws JMSException {

    // A missing correlation ID is reported to the script as null rather than as a string.
    ESValue retval = ESNull.theNull;

    String value = message.getJMSCorrelationID();

    if (value != null) {

      retval = new ESString(message.getJMSCorrelationID());
    }

    return retval;
  }

  /**
   * Sets the jMS delivery mode.
   * 
   * @param jmsDeliveryMode
   *          the jms delivery mode
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSDeliveryMode(int jmsDeliveryMode) throws JMSException {
    message.setJMSDeliveryMode(jmsDeliveryMode);
  }

  /**
   * Gets the jMS delivery mode.
   * 
   * @return the jms delivery mode
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSDeliveryMode() throws JMSException {
    return ESNumber.valueOf(message.getJMSDeliveryMode());
  }

  /**
   * Sets the jMS expiration.
   * 
   * @param jmsExpiration
   *          the jms expiration
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSExpiration(long jmsExpiration) throws JMSException {
    message.setJMSExpiration(jmsExpiration);
  }

  /**
   * Gets the jMS expiration.
   * 
   * @return the jms expiration
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSExpiration() throws JMSException {
    return ESNumber.valueOf(message.getJMSExpiration());
  }

  /**
   * Sets the jMS message id.
   * 
   * @param jmsMessageID
   *          the jms message id
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSMessageID(String jmsMessageID) throws JMSException {
    message.setJMSMessageID(jmsMessageID);
  }

  /**
   * Gets the jMS message id.
   * 
   * @return the jms message id
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSMessageID() throws JMSException {
    return new ESString(message.getJMSMessageID());
  }

  /**
   * Sets the jMS priority.
   * 
   * @param jmsPriority
   *          the jms priority
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSPriority(int jmsPriority) throws JMSException {
    message.setJMSPriority(jmsPriority);
  }

  /**
   * Gets the jMS priority.
   * 
   * @return the jms priority
   * @throws JMSException
   *           the jMS exception
   */
  private ESNumber getJMSPriority() throws JMSException {
    return ESNumber.valueOf(message.getJMSPriority());
  }

  /**
   * Sets the jMS redelivered.
   * 
   * @param jmsRedelivered
   *          the jms redelivered
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSRedelivered(boolean jmsRedelivered) throws JMSException {
    message.setJMSRedelivered(jmsRedelivered);
  }

  /**
   * Gets the jMS redelivered.
   * 
   * @return the jms redelivered
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSRedelivered() throws JMSException {
    return ESBoolean.makeBoolean(message.getJMSRedelivered());
  }

  /**
   * Sets the jMS destination.
   * 
   * @param jmsDestination
   *          the new jMS destination
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSDestination(JMSDestinationObject jmsDestination) throws JMSException {
    // The script object is unwrapped to its native Destination before being handed to the message.
    message.setJMSDestination((Destination) jmsDestination.toJavaObject());
  }

  /**
   * Retrieve the destination.
   * 
   * @return the es destination, may be null
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSDestination() throws JMSException {
    // Only Queue and Topic destinations are wrapped. A null destination, or any other Destination
    // type, yields script null. A destination that is both a Queue and a Topic is wrapped as a
    // queue, because that test comes first.
    ESValue ecmaDestination = ESNull.theNull;
    // The native destination is attached to a new script wrapper, so each call returns a distinct
    // wrapper object.
    Destination destination = message.getJMSDestination();
    if (destination instanceof Queue) {
      ecmaDestination = new JMSQueueObject(getEvaluator());
      ((JMSDestinationObject) ecmaDestination).setDestination(destination);
    } else if (destination instanceof Topic) {
      ecmaDestination = new JMSTopicObject(getEvaluator());
      ((JMSDestinationObject) ecmaDestination).setDestination(destination);
    }
    return ecmaDestination;
  }

  /**
   * Sets the jMS reply to.
   * 
   * @param jmsReplyTo
   *          the new jMS reply to
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSReplyTo(JMSDestinationObject jmsReplyTo) throws JMSException {
    // As with setJMSDestination, the script object is unwrapped to its native Destination.
    message.setJMSReplyTo((Destination) jmsReplyTo.toJavaObject());
  }

  /**
   * Retrieve the reply to.
   * 
   * @return the es reply to, may be null
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSReplyTo() throws JMSException {

    // Reply-to is mapped with the same rules as getJMSDestination: a Queue gives a queue wrapper,
    // a Topic gives a topic wrapper, and anything else, including null, gives script null.
    ESValue ecmaDestination = ESNull.theNull;

    Destination destination = message.getJMSReplyTo();

    if (destination instanceof Queue) {
      ecmaDestination = new JMSQueueObject(getEvaluator());
      ((JMSDestinationObject) ecmaDestination).setDestination(destination);
    } else if (destination instanceof Topic) {
      ecmaDestination = new JMSTopicObject(getEvaluator());
      ((JMSDestinationObject) ecmaDestination).setDestination(destination);
    }

    return ecmaDestination;
  }

  /**
   * Sets the jMS timestamp.
   * 
   * @param jmsTimestamp
   *          the jMS timestamp
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSTimestamp(long jmsTimestamp) throws JMSException {
    message.setJMSTimestamp(jmsTimestamp);
  }

  /**
   * Gets the jMS timestamp.
   * 
   * @return the jMS timestamp
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSTimestamp() throws JMSException {
    return ESNumber.valueOf(message.getJMSTimestamp());
  }

  /**
   * Sets the jMS type.
   * 
   * @param jmsType
   *          the new jMS type
   * @throws JMSException
   *           the jMS exception
   */
  private void setJMSType(String jmsType) throws JMSException {
    message.setJMSType(jmsType);
  }

  /**
   * Gets the jMS type.
   * 
   * @return the jMS type
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getJMSType() throws JMSException {
    String value = message.getJMSType();
    return value == null ? ESNull.theNull : new ESString(value);
  }

  /**
   * Acknowledge.
   * 
   * @throws JMSException
   *           the JMS exception
   */
  private void acknowledge() throws JMSException {
    // Acknowledgement is delegated entirely to the provider. Its effect depends on the session's
    // acknowledgement mode, which is not visible here.
    message.acknowledge();
  }

  /**
   * Clear body.
   * 
   * @throws JMSException
   *           the JMS exception
   */
  private void clearBody() throws JMSException {
    // Clearing the body leaves the header and properties in place. Only clearProperties removes
    // properties.
    message.clearBody();
  }

  /**
   * Clear properties.
   * 
   * @throws JMSException
   *           the jMS exception
   */
  private void clearProperties() throws JMSException {
    message.clearProperties();
  }

  /**
   * Gets the names of the properties in the message.
   * 
   * @return the property names
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getPropertyNames() throws JMSException {
    // The provider's enumeration is wrapped as it is, so the script iterates the property names as
    // strings.
    Enumeration enumeration = message.getPropertyNames();
    return new GTStringEnumerationObject(getEvaluator(), enumeration);
  }

  /**
   * Property exists.
   * 
   * @param propertyName
   *          the property name
   * @return the ES value
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue propertyExists(String propertyName) throws JMSException {
    // Returns a script boolean, so a script can test for a property before calling a typed getter.
    return ESBoolean.makeBoolean(message.propertyExists(propertyName));
  }

  /**
   * Sets the byte property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setByteProperty(String propertyName, byte propertyValue) throws JMSException {
    message.setByteProperty(propertyName, propertyValue);
  }

  /**
   * Gets the byte property.
   * 
   * @param propertyName
   *          the property name
   * @return the byte property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getByteProperty(String propertyName) throws JMSException {
    return ESNumber.valueOf(message.getByteProperty(propertyName));
  }

  /**
   * Sets the double property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setDoubleProperty(String propertyName, double propertyValue) throws JMSException {
    message.setDoubleProperty(propertyName, propertyValue);
  }

  /**
   * Gets the double property.
   * 
   * @param propertyName
   *          the property name
   * @return the double property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getDoubleProperty(String propertyName) throws JMSException {
    return ESNumber.valueOf(message.getDoubleProperty(propertyName));
  }

  /**
   * Sets the float property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setFloatProperty(String propertyName, float propertyValue) throws JMSException {
    message.setFloatProperty(propertyName, propertyValue);
  }

  /**
   * Gets the float property.
   * 
   * @param propertyName
   *          the property name
   * @return the float property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getFloatProperty(String propertyName) throws JMSException {
    return ESNumber.valueOf(message.getFloatProperty(propertyName));
  }

  /**
   * Sets the short property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setShortProperty(String propertyName, short propertyValue) throws JMSException {
    message.setShortProperty(propertyName, propertyValue);
  }

  /**
   * Gets the short property.
   * 
   * @param propertyName
   *          the property name
   * @return the short property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getShortProperty(String propertyName) throws JMSException {
    return ESNumber.valueOf(message.getShortProperty(propertyName));
  }

  /**
   * Sets the long property.
   * 
   * @param propertyName
   *          the property name
   * @param propertyValue
   *          the property value
   * @throws JMSException
   *           the jMS exception
   */
  private void setLongProperty(String propertyName, long propertyValue) throws JMSException {
    message.setLongProperty(propertyName, propertyValue);
  }

  /**
   * Gets the long property.
   * 
   * @param propertyName
   *          the property name
   * @return the long property
   * @throws JMSException
   *           the jMS exception
   */
  private ESValue getLongProperty(String propertyName) throws JMSException {
    return ESNumber.valueOf(message.getLongProperty(propertyName));
  }

  /**
   * Gets an indirect the object type name.
   *
   * @return the name
   */
  public static String getTypename() {
    // This is the same class name that matchesTypename compares against, so the two must stay in
    // agreement.
    return JMSMessage.getESClassname();
  }

  /**
   * Freeze.
   * 
   * @throws TypeError
   *           the type error
   */
  @Override
  public void freeze() throws TypeError {
    // Freezing is always refused. Scripts cannot make this wrapper immutable.
    ExceptionService.throwCannotBeFrozen();
  }

}
