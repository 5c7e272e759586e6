package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ClassicProcess;

/**
 * Constructor for classic processes
 */
class ClassicProcessConstructor extends ProcessDefinitionConstructor {

	private static final long serialVersionUID = 2489279738682069843L;

	/**
	 * Creates a new user class functionPrototype - the prototype object for
	 * the objects created evaluator - the evaluator that creates this user
	 * class userp - custom prototype that implements the user-defined type
	 * pdef - the classic process definition referred to by the constructor's
	 * prototype
	 */
	protected ClassicProcessConstructor(ESObject functionPrototype, Evaluator evaluator, ClassicProcessPrototype userp,
			ClassicProcess pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	/**
	 * create a user prototype implemented by ClassicProcessPrototype
	 */
	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue arguments[], ESObject superclass)
			throws EcmaScriptException {
		// Builds the per-object prototype, passing the script arguments through unchanged.
		return new ClassicProcessPrototype(this, superclass, getEvaluator(), arguments);
	}

	/**
	 * Initialize the ClassicProcessConstructor class.
	 */
	public static TypeDefinitionConstructor initializeConstructor(ClassicProcess objdef, Evaluator evaluator)
			throws EcmaScriptException {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		ClassicProcessPrototype userp = new ClassicProcessPrototype(op, evaluator);
		return new ClassicProcessConstructor(fp, evaluator, userp, objdef);
	}

}
