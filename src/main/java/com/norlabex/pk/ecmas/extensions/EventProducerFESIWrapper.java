package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.routing.GTPBX;

/**
 * This class is needed so that we can extend the FESIWrapper implementation to get some customization
 * for the constructor of the GT.PBX object.
 */
public class EventProducerFESIWrapper extends FESIWrapper
{
  private static final long serialVersionUID = 8538821884124262000L;


  /**
   * Constructor for EventProducerFESIWrapper.
   * @param javaObject
   * @param evaluator
   */
  public EventProducerFESIWrapper(Object javaObject, Evaluator evaluator)
  {
    super(javaObject, evaluator);
  }

  /**
   * Overwritten method from FESIWrapper in FESI for getting properties. The object on the other side
   * of this wrapper is not necessarily a field within the object. For EventProducers, it is a string that represents
   * the type of event the producer produces. To get the constructor, the property is searched for as a field, and if
   * not found, then it is looked up in the internal event types of the GTPBX.
   *
   * @param propertyName
   * @throws EcmaScriptException
   */
  public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
  {
    ESValue value = null;

    // First try to use the default behavior to get the property.  This covers internal fields (like field or 'type').
    try
    {
      // The ordinary lookup goes first, so a real field wins over an event type of the same name.
      value = super.getPropertyIfAvailable(propertyName, hash);
    }
    catch (EcmaScriptException e)
    {
      // Not an ordinary property, so look it up as an event type.
      if (javaObject instanceof GTPBX)
      {
        // Only a wrapped GTPBX gets the event-type fallback. For any other wrapped object the
        // exception is swallowed and null is returned.
        GTPBX gtpbx = (GTPBX)javaObject;
        value = gtpbx.getInternalEventTypeConstructor(propertyName);
      }
    }
    return value;
  }

}
