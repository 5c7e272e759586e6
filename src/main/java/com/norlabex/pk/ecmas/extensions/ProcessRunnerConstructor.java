/*
 * Builds the script-side constructor for a ProcessRunner definition. initializeConstructor makes a
 * bare ProcessRunnerPrototype over the evaluator's object prototype and passes it, with the
 * function prototype as the constructor's own object, to the inherited constructor setup. Each
 * later construction goes through createPrototype, which makes a ProcessRunnerPrototype tied to
 * this constructor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ProcessRunner;

/**
 * The constructor to set up a run child process.
 */
public class ProcessRunnerConstructor extends ProcessDefinitionConstructor {

	private static final long serialVersionUID = 7391217858390509066L;
	
	protected ProcessRunnerConstructor(
			ESObject thisObject, 
			Evaluator evaluator, 
			ProcessRunnerPrototype userp, 
			ProcessRunner pdef) {		
		super(thisObject, evaluator, userp, pdef);
	}

	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject protoParentObject) throws EcmaScriptException {
		// The new instance gets this constructor, the parent object and the construction
		// arguments.
		return new ProcessRunnerPrototype(this, protoParentObject, getEvaluator(), arguments);
	}


	public static TypeDefinitionConstructor initializeConstructor(ProcessRunner objdef, Evaluator evaluator) {
	  ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
	  FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
	  // The bare prototype is made before the constructor that takes it.
	  ProcessRunnerPrototype userp = new ProcessRunnerPrototype(op, evaluator);
	  return new ProcessRunnerConstructor(fp, evaluator, userp, objdef);
	}
}
