/*
 * Abstract base for script objects that a data graph can call. Built-in methods are stored as
 * hidden properties through putFunction and dispatched by name in callBuiltInMethod. The
 * user-defined fallback yields undefined unless a subclass overrides it. The argument helpers
 * delegate to ArgumentConvert, and freezing is refused.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.Properties;

public abstract class DataGraphCallableObjectPrototype extends ObjectPrototype implements IDataGraphCallable
{


	private static final long serialVersionUID = -3762865756898060148L;
	
	public DataGraphCallableObjectPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}
	
    /**
     * Used for built in methods.  Simply attempts to retrieve the property.  If found, and 
     * it is a BuiltinFunctionObject, calls callFunction on it, passing on the arguments.
     * Otherwise returns undefined.
     */
    public ESValue callBuiltInMethod( Evaluator evaluator, ESObject functionObject, 
            String functionName, int hash, ESValue[] arguments )

    throws EcmaScriptException,NoSuchMethodException
    {
        // The lookup hash is recomputed from the name; the hash parameter plays no part here.
        ESValue function = getProperty( functionName, functionName.hashCode() );
        ESValue returnValue;
        
        if( function instanceof BuiltinFunctionObject )
        {
            // The functionObject parameter, not this object, becomes the first argument of
            // callFunction.
            returnValue =
                ((BuiltinFunctionObject) function).callFunction( functionObject, 
                        arguments );
        }
        else
        {
        	// A missing property, or one that is not a built-in function, yields undefined rather
        	// than an error, although the method declares NoSuchMethodException.
        	returnValue = ESUndefined.theUndefined;
        }

        return returnValue;
    }

	/*
	 * called after all hope of finding a built in method has vanished.
	 */
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject functionObject,
			String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		// This version always answers undefined, so subclasses without an override never resolve
		// user methods.
		return ESUndefined.theUndefined;
	}
	
	/**
	 * Every DataGraphCallable object must have an identifiable name.
	 */
	public abstract String getIdentifiableName();
	
	protected void putFunction(BuiltinFunctionObject function) throws EcmaScriptException
	{
		// The property is keyed by the function's own name, so a later function with the same name
		// replaces the earlier one.
		putHiddenProperty(function.getFunctionName(), function);
	}
	
	public IClient getClientInterface() {
		// Assumes the evaluator is a GtEvaluator; any other evaluator makes the cast throw
		// ClassCastException.
		return ((GtEvaluator)this.getEvaluator()).getClientInterface();
	}
	
	protected String getArgumentAsString(ESValue[] arguments, int index) throws EcmaScriptException {
		return ArgumentConvert.getArgumentAsString(arguments, index);
	}
	
	protected Properties getArgumentAsProperties(ESValue[] arguments, int index) throws EcmaScriptException {
		return ArgumentConvert.getArgumentAsProperties(arguments, index);
	}
	
	protected ESValue getArgumentAsESValue(ESValue[] arguments, int index) throws EcmaScriptException {
		return ArgumentConvert.getArgumentAsESValue(arguments, index);
	}
	
	protected int getArgumentAsInt(ESValue[] arguments, int index) throws EcmaScriptException {
		return ArgumentConvert.getArgumentAsInt(arguments, index);
	}

	protected ListDefinitionPrototype getArgumentAsListDefinitionPrototype(ESValue[] arguments,int index) throws EcmaScriptException {
		return ArgumentConvert.getArgumentAsListDefinitionPrototype(arguments, index);
	}
	
	protected boolean getArgumentAsBoolean(ESValue[] arguments,	int index) throws EcmaScriptException {
		return ArgumentConvert.getArgumentAsBoolean(arguments, index);
	}
	
	public void freeze() throws TypeError{
		// Always throws, so these objects can never be frozen.
		ExceptionService.throwCannotBeFrozen();
	}
}
