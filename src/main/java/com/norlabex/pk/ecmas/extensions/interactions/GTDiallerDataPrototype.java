package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;

/**
 * 
 * This is the prototype object wrapper for the DiallerData interaction 
 * data object. This object provides the JavaScript Events with the necessary 
 * support functions to retrieve and set the data associated 
 * with an outbound dialler call. This object is also the direct analogue of 
 * the GTDiallerData.
 * 
 * @see GTDiallerData
 * @see GTTelephonyDataPrototype
 * @see GTConnectionDataPrototype
 * 
 */
public class GTDiallerDataPrototype extends GTTelephonyDataPrototype {

   private static final long serialVersionUID = 717334472861915878L;

   /**
   * Constructor.
   *
   * @param ev the evaluator to be used with this object.
   * @param interactionData the wrapped dialler data.
   */
   public GTDiallerDataPrototype(Evaluator ev, DiallerData interactionData) {
       // The dialler data goes up as telephony data, so every telephony and connection function
       // and the "type" property act on this same object.
       super(ev, interactionData);
   }

   /**
    * @return the script class name of GTDiallerData
   */
   @Override
	public String getESClassName() {
		// Reports the dialler class name instead of the telephony one, so scripts see this object
		// as a GTDiallerData.
		return GTDiallerData.getESClassname();
    }
   
   /**
    * @return the script class name of GTDiallerData
   */
   public static String getTypeName() {
		return GTDiallerData.getESClassname();
    }

	/*
	 * Makes a scripted indirect method call on the target object. This mechanism
	 * allows the underlying class to optimize the implementation of methods by
	 * recognizing when the target is a Constructor or a prototype, and by using
	 * the method name in a switch if appropriate.
	 *
	 * @param evaluator The Evaluator performing the call.
	 *
	 * @param targetObject The object on which the call is directed.
	 *
	 * @param functionName The name of the method.
	 *
	 * @param arguments The arguments to the method.
	 *
	 * @return The ESValue corresponding to the call.
	 *
	 * @exception NoSuchMethodException is thrown if the target object does not
	 * have the method specified
	 *
	 * @see FESI.Data.ESObject#doIndirectCall
	 */
	
    @Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject targetObject, String functionName,
            ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        // Adds no dialler functions of its own; every call is resolved by the telephony prototype,
        // which hands unknown names on to the generic ESObject handling.
        return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
    }
}
