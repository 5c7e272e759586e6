/*
 * Builds the script-visible constructor for a user-defined exception type, along with the
 * prototype each new instance gets. initializeConstructor chains a subtype onto its supertype's
 * constructor when one is resolved, and otherwise roots it on a new ExceptionDefinitionPrototype.
 * createPrototype then supplies the per-instance ExceptionDefinitionPrototype that stores the
 * message, code and cause.
 */
package com.norlabex.pk.ecmas.extensions.exceptions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * ExceptionDefinitionConstructor provides the static members of an exception 
 * definition.
 * 
 */
public class ExceptionDefinitionConstructor extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 4123666050775012547L;

	public ExceptionDefinitionConstructor(ESObject functionPrototype,
			Evaluator evaluator, ESObject objectPrototype,
			ExceptionDefinition exceptionDefinition) {
		super(functionPrototype, evaluator, objectPrototype, exceptionDefinition);
	}

	public static TypeDefinitionConstructor initializeConstructor(
			ExceptionDefinition objdef, Evaluator evaluator)
		throws EcmaScriptException {
		
		// Check to see if we have a superclass and what type it is.
		ESObject superclass = null;
		if (objdef.getSuperclass() != null &&
			objdef.getSuperclass().getRecordDefinition() != null) {
			// The supertype is found among the session's registered types, so it must already be
			// registered there as an exception constructor or this cast throws ClassCastException.
			superclass = (ExceptionDefinitionConstructor) ((GtEvaluator)evaluator).lookupSessionType(objdef.getSuperclass().getRecordDefinition());
		}
		ExceptionDefinitionConstructor constructor = null;
		if (superclass != null) {
			// The supertype's constructor serves as both the function and the object prototype, so
			// lookups on the subtype fall through to it.
			constructor = new ExceptionDefinitionConstructor(superclass,
					evaluator, superclass, objdef);
		} else {
			ObjectPrototype objectPrototype = (ObjectPrototype)evaluator.getObjectPrototype();
			FunctionPrototype functionPrototype = (FunctionPrototype)evaluator.getFunctionPrototype();
			// A root exception type gets its own prototype above the evaluator's Object prototype,
			// shared by its constructor.
			ExceptionDefinitionPrototype objectPrototype2 = new ExceptionDefinitionPrototype(objectPrototype, evaluator);
			constructor = new ExceptionDefinitionConstructor(functionPrototype,
					evaluator, objectPrototype2, objdef);
		}
		return constructor;
	}
	
	protected ExceptionDefinitionPrototype createPrototype(ESValue[] arguments,
			ESObject superclass) throws EcmaScriptException {
		return new ExceptionDefinitionPrototype(this, superclass,
				getEvaluator(), arguments);
	}
}
