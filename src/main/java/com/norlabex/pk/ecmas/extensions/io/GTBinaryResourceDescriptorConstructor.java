/*
 * Script constructor for binary resource descriptors. initializeConstructor creates one template
 * prototype. Each script construction then makes a new GTBinaryResourceDescriptorPrototype that
 * inherits from that template and parses the call arguments. matchesTypename tests a name against
 * the BinaryResourceDescriptor script class name.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BinaryResourceDescriptor;

public class GTBinaryResourceDescriptorConstructor extends BuiltinFunctionObject {

	private static final long serialVersionUID = 2606217669150257923L;

	private GTBinaryResourceDescriptorPrototype masterPrototype =  null;

	
	protected GTBinaryResourceDescriptorConstructor(ESObject functionPrototype, 
    		                                     GTBinaryResourceDescriptorPrototype prototype,
			                                     Evaluator evaluator){

		// Declares two parameters, the URL and the default expiry interval, which are the two
		// arguments the instance constructor reads.
		super(functionPrototype, evaluator, "GTBinaryResourceDescriptor", 2);
		masterPrototype = prototype; 
    }
	

   @Override
   public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
      return new GTBinaryResourceDescriptorPrototype(masterPrototype, getEvaluator(), arguments);
   }
   
      
   static public GTBinaryResourceDescriptorConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op ){
	   	        
		GTBinaryResourceDescriptorPrototype prototype = new GTBinaryResourceDescriptorPrototype(evaluator);
		// The evaluator's Object prototype is passed here as the function prototype slot.
		return new GTBinaryResourceDescriptorConstructor(op, prototype, evaluator);
		
   }
   
    public static boolean matchesTypename(String name, int nameHash){
    	
		// The hash is recomputed on every call; the cheap int check runs before the string
		// compare.
		return (BinaryResourceDescriptor.getESClassname().hashCode() == nameHash) && 
		   		(BinaryResourceDescriptor.getESClassname().equals(name));
    }
}
