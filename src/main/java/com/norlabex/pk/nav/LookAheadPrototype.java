/*
 * Script object backed by a TypeDefinitionConstructor that runs process procedures. It parses each
 * procedure's JavaScript through the constructor and calls it with this object as the receiver.
 * Its own property reads return null, writes are ignored and freezing always throws, so scripts
 * can run procedures on it but cannot store state on it.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class LookAheadPrototype extends ESObject implements IEcmascriptObject {

	private static final long serialVersionUID = -5658772557037385396L;

	TypeDefinitionConstructor constructor;
	
	public LookAheadPrototype(Evaluator evaluator, TypeDefinitionConstructor constructor) {
		// Passes null as the prototype, so the object has no script prototype chain.
		super(null, evaluator, constructor); 
		this.constructor = constructor;
	}

	public TypeDefinitionConstructor getConstructor() {
		return constructor;
	}
		
	public ProcessDefinition getProcessDefinition() {
		// Throws ClassCastException if the constructor's type definition is not a
		// ProcessDefinition; unlike getTypeDefinition, there is no guard for a null constructor.
		return (ProcessDefinition)constructor.getTypeDefinition(); 
	}
	
	public ESValue callProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException 
	{
		return callProcedureImpl(this, proc, arguments);
	}

	private ESValue callProcedureImpl(ESObject thisObject, Procedure proc, ESValue[] arguments) throws EcmaScriptException {

		// A missing or deleted procedure yields a null result rather than an exception.
		if (proc == null || proc.getDeleted() != false) {
			return null;
		}
		
		ESObject esfunc = getParsedJavascript(proc, 
							proc.getParameters(),
							ObjectDefinitionConstructor.getReferenceParameters(proc),
							ObjectDefinitionConstructor.getVars(proc));
					
		return esfunc.callFunction(thisObject, ArgumentsValidator.nonNull(arguments));
	}

	protected ESObject getParsedJavascript(JavascriptFunction function, 
											FieldDefinition[] parameters, 
											FieldDefinition[] refParams, 
											FieldDefinition[] vars) throws EcmaScriptException {
		// Assumes the constructor is an ObjectDefinitionConstructor; any other kind throws
		// ClassCastException here.
		return ((ObjectDefinitionConstructor)getConstructor()).getParsedJavascript(function, parameters, refParams, vars, null);
	}
	
	public ESValue getPropertyIfAvailable(String propertyName, int hash) 
													throws EcmaScriptException {
		return null;
	}
	
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
	}
	
	public TypeDefinition getTypeDefinition() {
		if (constructor == null) { 
			return null;
		}
		return constructor.getTypeDefinition();
	}
	
	protected final ObjectDefinition getObjdef() {
		return (ObjectDefinition) getTypeDefinition();
	}

	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}
}
