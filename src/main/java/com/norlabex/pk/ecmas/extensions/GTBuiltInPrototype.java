/*
 * Base for built-in prototype objects that send each built-in method call to doIndirectCall by
 * name alone, dropping the hash code. The lookup of inherited user-defined methods returns null.
 * Every instance reports the fixed name "unknown type" unless a subclass overrides
 * getIdentifiableName.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public abstract class GTBuiltInPrototype extends ObjectPrototype implements IDataGraphCallable {
	
	private static final long serialVersionUID = 2457661837663018270L;

	public GTBuiltInPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	public ESValue callBuiltInMethod(Evaluator theEvaluator, ESObject thisObject, String esMethodname, int methodHashCode, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		return doIndirectCall(theEvaluator, thisObject, esMethodname, arguments);
	}
	
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject thisObject, String functionName, int functionHash, ESValue[] arguments) throws EcmaScriptException {
		return null;
	}
	
	public String getIdentifiableName() {
		return "unknown type";
	}
}
