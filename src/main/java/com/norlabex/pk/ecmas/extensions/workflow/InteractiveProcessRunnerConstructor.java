/*
 * Registers a script constructor for interactive process runners. initializeConstructor takes the
 * evaluator's Object and Function prototypes, builds an InteractiveProcessRunnerPrototype on the
 * Object prototype, and wraps it with the runner definition. The createPrototype override makes
 * each object built through the base class use the interactive prototype, receiving the
 * construction arguments.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.InteractiveProcessRunner;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessRunnerConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class InteractiveProcessRunnerConstructor extends  ProcessRunnerConstructor
{
	private static final long serialVersionUID = -6663554687948876261L;

	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) 
				throws EcmaScriptException 
	{
		// Each call builds a new prototype tied to this constructor and the caller's arguments.
		return new InteractiveProcessRunnerPrototype(this, prototype, getEvaluator(), arguments);
		
	}

	/**
	 * Protected, so instances come from initializeConstructor or subclasses.
	 */
	protected InteractiveProcessRunnerConstructor(ESObject functionPrototype,
                                             Evaluator evaluator,
                                             InteractiveProcessRunnerPrototype userp,
                                             InteractiveProcessRunner pdef)
    {
        super(functionPrototype, evaluator, userp, pdef);

    }

    public static TypeDefinitionConstructor initializeConstructor(InteractiveProcessRunner objdef, FESI.Interpreter.Evaluator evaluator)
    {
        // get the Object.prototype and Function.prototype

        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

                // create a friendly user prototype
                InteractiveProcessRunnerPrototype userp = new InteractiveProcessRunnerPrototype(op, evaluator);

        // create a constructor function
                return new InteractiveProcessRunnerConstructor(fp, evaluator, userp, objdef);
    }

}
