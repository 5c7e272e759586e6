/*
 * Registers the platform configuration type with the script evaluator. initializeConstructor
 * builds a template prototype on the evaluator's object prototype and wraps it with the given
 * definition in a constructor based on the function prototype. createPrototype then yields
 * PlatformConfigurationDefinitionPrototype objects that expose header and redirect calls to
 * scripts.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PlatformConfigurationDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * Constructor for PlatformConfigurationDefinition
 *
 */
public class PlatformConfigurationDefinitionConstructor extends TypeDefinitionConstructor {

	private static final long serialVersionUID = -5856034610098284781L;

	/**
	 * Being protected, this constructor is reached from outside the package and subclasses only
	 * through initializeConstructor.
	 */
	protected PlatformConfigurationDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, PlatformConfigurationDefinitionPrototype userp, PlatformConfigurationDefinition pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)  throws EcmaScriptException {
		return (new PlatformConfigurationDefinitionPrototype(this, prototype, getEvaluator()));
	}

	/**
	 * Initialize the PlatformConfigurationDefinitionConstructor PlatformConfigurationDefinitionPrototype and etc...
	 */
	public static TypeDefinitionConstructor initializeConstructor(PlatformConfigurationDefinition objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		// The template prototype gets an explicit null constructor, since
		// PlatformConfigurationDefinitionPrototype has no constructor-less form.
		PlatformConfigurationDefinitionPrototype userp = new PlatformConfigurationDefinitionPrototype(null, op, evaluator);
		return new PlatformConfigurationDefinitionConstructor(fp, evaluator, userp, objdef);
	}
}
