/*
 * Builds the script constructor for a SOAP process definition. initializeConstructor makes the
 * shared SoapProcessPrototype from the interpreter's Object and Function prototypes and wraps it
 * with the SOAPProcess definition. After that, createPrototype gives each new script instance its
 * own SoapProcessPrototype, which is linked back to this constructor.
 */
package com.norlabex.pk.ecmas.extensions.soap;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class SoapProcessConstructor
	extends ProcessDefinitionConstructor
{
	private static final long serialVersionUID = 4345121885242899528L;

	protected SoapProcessConstructor(ESObject functionPrototype, Evaluator evaluator,SoapProcessPrototype userp, SOAPProcess pdef)
	{
		super(functionPrototype,evaluator,userp,pdef);
	}

	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments,ESObject prototype)
		throws EcmaScriptException
	{
		// Passes the constructor's own evaluator and the script's arguments to the new instance
		// prototype.
		return new SoapProcessPrototype(this,prototype,getEvaluator(),arguments);
	}

	public static TypeDefinitionConstructor initializeConstructor(SOAPProcess objdef,Evaluator evaluator)
	{
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		SoapProcessPrototype userp = new SoapProcessPrototype(op,evaluator);
		return new SoapProcessConstructor(fp,evaluator,userp,objdef);
	}
}
