/*
 * Registers the stale-data page type with the script evaluator. initializeConstructor pairs a
 * constructor-less template prototype, built on the object prototype, with the given definition
 * inside a constructor based on the function prototype. createPrototype links each new prototype
 * to this constructor so that page reads can fall back to the shared definition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.StaleDataPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * Constructor for PageDefinition
 *
 */
public class StaleDataPageDefinitionConstructor extends StandardPageDefinitionConstructor {

	private static final long serialVersionUID = 3986399485368992977L;

	/**
	 * Protected, so outside the package and subclasses this type is set up only through
	 * initializeConstructor.
	 */
	protected StaleDataPageDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, StaleDataPageDefinitionPrototype userp, StaleDataPageDefinition pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)  throws EcmaScriptException {
		return (new StaleDataPageDefinitionPrototype(this, prototype, getEvaluator()));
	}

	/**
	 * Initialize the StaleDataPageDefinitionConstructor StaleDataPageDefinitionPrototype and etc...
	 */
	public static TypeDefinitionConstructor initializeConstructor(StaleDataPageDefinition objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		// The two-argument form passes a null constructor upward for the template.
		StaleDataPageDefinitionPrototype userp = new StaleDataPageDefinitionPrototype(op, evaluator);
		return new StaleDataPageDefinitionConstructor(
				fp, evaluator, userp, objdef);
	}
}
