package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.client.grasp.FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;

/**
 * Form control for a custom component. Script calls to sendMessage, user defined functions
 * and setter functions are sent to the client as custom control messages; all other
 * functions are handled by the base form control.
 */
public class GTCustomComponent extends GTFormControl {
	private static final long serialVersionUID = -1365157182332136534L;
	/** the custom control's component type */
   private final String componentType;
   
   /**
    * Registers the type before any script call reaches callInstanceBuiltInMethod, whose function
    * lookups are keyed by this type.
    */
   public GTCustomComponent(FormPrototype parentForm, int objID, String componentTypeIn) {
      super(parentForm, objID);
      this.componentType = componentTypeIn;
      CustomComponentDefinitionUtil.cacheCustomComponentType(componentTypeIn);
   }
   
   /**
    * Checks run in order. A user-defined function named sendMessage never reaches the user-defined
    * path, and a user-defined name wins over a setter of the same name. Calls handled here return
    * null; only the fall-through returns the base control's result.
    */
   public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
      /** return object */
      ESValue retval = ESNull.theNull;
      
      if (functionName.equals("sendMessage")) {
         // check the arguments are supplied and are the correct ones
         checkArgumentTypes(arguments, false /*This is NOT a setter function*/);
         // Construct a new list transportable and send it to the client
         sendCustomComponentMessage(arguments);
      } else if (CustomComponentDefinitionUtil.isUserDefinedFunction(functionName, componentType)) {
         // User-defined functions get no argument checks, so any count, including zero, is sent.
         sendUserDefinedCustomComponentMessage(functionName, arguments);
      } else if (CustomComponentDefinitionUtil.isSetterFunction(functionName, componentType)) {
         checkArgumentTypes(arguments, true /*This IS a setter function*/);
         sendSetterMessage(functionName, arguments);

      // The other functions we can run on the base Form Control
      } else {
         retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
      }

      return retval;
   }

   /** 
    * Checks the argument types for the correct length and correct pararmeters
    * 
    * @param arguments the script arguments
    * @param isSetter whether the arguments belong to a setter function
    * @throws EcmaScriptException if the parameter types are incorrect
    */
   private void checkArgumentTypes(ESValue[] arguments, boolean isSetter) throws EcmaScriptException {
      // ok if we're a setter message then check the parameter list is only 1 in size and that it is NOT a GTObject
      if (isSetter) {
         // A setter takes exactly one argument, and ESObject values are rejected.
         if (arguments.length != 1) {
            throw new EcmaScriptException("A Custom Component setter function requires 1 parameter");
         }
         if (arguments[0] instanceof ESObject) {
            throw new EcmaScriptException("A Custom Component setter function must pass a GTObject as its parameter");
         }
      // else we are expecting a sendMessage function:  check at least 2 arguments, the first is a String and ALL others are GTObjects
      } else {
         // arguments[0] is the method name and every later argument is an object. For example,
         // sendMessage("refresh", a, b) sends two parameters.
         if (arguments.length < 2) {
            throw new EcmaScriptException("A minimum of two arguments for sendMessage are required - String methodName, GTObject parameter ,[GTObject parameter]*");
         }
         if (!arguments[0].isStringValue()) {
            throw new EcmaScriptException("methodName parameter to sendMessage must be of type String");
         }
         for (int i = 1; i < arguments.length; i++) {
            if (!(arguments[i] instanceof ESObject)) {
               throw new EcmaScriptException("parameter parameter to sendMessage must be of type GTObject");
            }
         }
      }
   }
   
   private void sendCustomComponentMessage(ESValue[] parameters) throws EcmaScriptException {
      try {
         // put all of the parameters into the parameter list, set the parameters and then send the message down to the client
         FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] parameterList = new FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[parameters.length - 1];
         for (int i = 1; i < parameters.length; i++) {
            parameterList[i - 1] = getMethodParameter(parameters[i]);
         }
   
         String methodName = parameters[0].toString();
   
         // Client failures are rethrown as EcmaScriptException so the script sees a script error.
         client.sendCustomControlMessage(objectID, getFormId(), methodName, parameterList);
      } catch (ClientCommunicationException cce) {
         throw new EcmaScriptException("Client communications error sending custom control message", cce);
      }
   }
   
   private void sendUserDefinedCustomComponentMessage(final String functionName, ESValue[] arguments) throws EcmaScriptException {
      try {
         // Put all parameters into the parameter list
         int parameterListSize = 0;
         // Null arguments count as zero parameters, and the message is still sent with an empty
         // list.
         if (arguments != null) {
            parameterListSize = arguments.length;            
         }
         FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] parameterList = new FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[parameterListSize];
         for (int i=0; i < parameterListSize; i++) {
            parameterList[i] = getMethodParameter(arguments[i]);
         }
         
   
         client.sendCustomControlMessage(objectID, getFormId(), functionName, parameterList);
      } catch (ClientCommunicationException cce) {
         throw new EcmaScriptException("Client communications error sending user defined custom control message", cce);
      }
   }

   private void sendSetterMessage(final String functionName, ESValue[] parameters) throws EcmaScriptException {
      try {
         // Construct the only parameter in the list, but send the function name as well
         FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] parameterList = new FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[1]; 
         // Relies on checkArgumentTypes having required exactly one argument.
         parameterList[0] = getMethodParameter(parameters[0]);
   
         client.sendCustomControlMessage(objectID, getFormId(), functionName, parameterList);
      } catch (ClientCommunicationException cce) {
         throw new EcmaScriptException("Client communications error sending custom control setter message", cce);
      }
   }
   
   private FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable getMethodParameter(ESValue parameter) throws EcmaScriptException {
      FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable parameterTransportable = new FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable();

      // We wish to serialize the passed parameter to JSON
      parameterTransportable.setParameter(extractJSON(parameter));
      
      return parameterTransportable;
   }
   
	/**
	 * Converts a script object into its JSON representative form.
	 * 
	 * @param parameter the object that needs to be converted
	 * @return JSON view of the script object
	 * @throws EcmaScriptException if an unrecoverable error occurs in the conversion
	 */
	private String extractJSON(ESValue parameter) throws EcmaScriptException {
		// A new converter with the builder's default settings is made for every parameter.
		ESToJSONConverter converter = new ESToJSONConverter.Builder().build();
		return converter.convert(parameter);
	}
}
