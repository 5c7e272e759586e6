package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EventDefinition;

/**
 * This class represents a Javascript function prototype for an EventDefinition
 */
public class EventDefinitionConstructor extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 1682630930398253097L;

	public EventDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator,
			EventDefinitionPrototype userp, EventDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}

	/**
	 * Initialize the constructor for this object
	 * 
	 * @param objdef - the definition that this is based on
	 * @param evaluator - the evaluator
	 * @return a TypeDefinitionConstructor
	 */
	public static TypeDefinitionConstructor initializeConstructor(
			EventDefinition objdef, Evaluator evaluator) {
		final ObjectPrototype op = (ObjectPrototype) evaluator
				.getObjectPrototype();
		final FunctionPrototype fp = (FunctionPrototype) evaluator
				.getFunctionPrototype();

		// The user prototype is built on the evaluator's object prototype and shared by the
		// constructor.
		final EventDefinitionPrototype userp = new EventDefinitionPrototype(op,
				evaluator);
		final EventDefinitionConstructor constructor = new EventDefinitionConstructor(
				fp, evaluator, userp, objdef);
		return constructor;
	}

	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] ESargs,
			ESObject proto) throws EcmaScriptException {
		// Instances are created as EventDefinitionPrototype, and the script arguments are passed
		// on unchanged.
		return new EventDefinitionPrototype(this, proto, getEvaluator(), ESargs);
	}

}
