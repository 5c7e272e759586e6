/*
 * Base for script-visible built-in constructor functions that send each built-in method call to
 * doIndirectCall by method name alone, dropping the hash code passed in. User-defined methods with
 * inheritance are not resolved here, because that method returns null. The identifiable name is
 * the function's own name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public abstract class GTBuiltInConstructor extends BuiltinFunctionObject implements IDataGraphCallable {
	
	private static final long serialVersionUID = -1407780086231431771L;

	protected GTBuiltInConstructor(ESObject functionPrototype, Evaluator evaluator, String name, int length) {
		super(functionPrototype, evaluator, name, length);
	}

	public ESValue callBuiltInMethod(Evaluator theEvaluator, ESObject thisObject, String esMethodname, int methodHashCode, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		return doIndirectCall(theEvaluator, thisObject, esMethodname, arguments);
	}
	
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject thisObject, String functionName, int functionHash, ESValue[] arguments) throws EcmaScriptException {
		return null;
	}
	
	public String getIdentifiableName() {
		return getFunctionName();
	}

}
