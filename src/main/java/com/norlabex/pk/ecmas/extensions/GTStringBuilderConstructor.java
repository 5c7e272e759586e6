/*
 * Script constructor for string builder objects. initializeConstructor makes one master prototype
 * and rethrows any EcmaScriptException as a RuntimeException carrying only its message.
 * doConstruct accepts zero, one or two integer arguments (type, then size estimate) and calls the
 * matching GTStringBuilderPrototype constructor on the master prototype. matchesTypename
 * recognises the class name using a hash cached once.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTStringBuilder;

public class GTStringBuilderConstructor extends DataGraphCallableObjectPrototype {

	private static final long serialVersionUID = -9096559136029276348L;
	private static final String esClassName = GTStringBuilder.getESClassname();
	/**
	 * The hash is computed once so matchesTypename can reject most names without comparing
	 * strings.
	 */
	private static final int esClassNameHash = esClassName.hashCode();
    private GTStringBuilderPrototype masterPrototype;
  
    protected GTStringBuilderConstructor(ESObject functionPrototype, GTStringBuilderPrototype masterPrototype, Evaluator evaluator) {
    	super(functionPrototype, evaluator);
		this.masterPrototype = masterPrototype;
	}
	
    public static GTStringBuilderConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype objectPrototype)
	{
		try 
		{
			GTStringBuilderPrototype prototype = new GTStringBuilderPrototype(objectPrototype, evaluator);
			return new GTStringBuilderConstructor(objectPrototype, prototype, evaluator);
		} 
		catch (EcmaScriptException e) 
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// Accepted forms are (), (type) and (type, sizeEstimate); for example new builder(1, 64)
		// takes the last branch.
		if(arguments.length > 2)
			throw new EcmaScriptException("Too many constructor arguments.");
		
		if(arguments.length == 0)
		{
			return new GTStringBuilderPrototype(masterPrototype, getEvaluator()); 
		}
		
		// Non-integer numbers such as 1.5 are rejected rather than truncated.
		if(!arguments[0].isIntegerValue())
			throw new EcmaScriptException("Integer expected for first argument.");
			
		int type = arguments[0].toInt32();
		if(arguments.length == 1)
			return new GTStringBuilderPrototype(masterPrototype, getEvaluator(), type);
		
		if(!arguments[1].isIntegerValue())
			throw new EcmaScriptException("Integer expected for second argument.");
		
		int sizeEstimate = arguments[1].toInt32();
		
		return new GTStringBuilderPrototype(masterPrototype, getEvaluator(), type, sizeEstimate); 
	}
	
	@Override
	public String getIdentifiableName() {
		return GTStringBuilder.getESClassname();
	}

	public static boolean matchesTypename(String name, int hash) 
	{
        return hash == esClassNameHash && name.equals(esClassName);
	}
}
