/*
 * Registers the multi-client end page type with the script evaluator. initializeConstructor pairs
 * a constructor-less template prototype, built on the evaluator's object prototype, with the given
 * end page definition. It places both in a constructor based on the function prototype. Prototypes
 * later produced by createPrototype carry this constructor, so their reads can fall back to the
 * shared definition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MultiClientEndPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * Constructor for standard pages
 *
 */
public class MultiClientEndPageDefinitionConstructor extends StandardPageDefinitionConstructor {

	private static final long serialVersionUID = -9005147306631368849L;

	/**
	 * Constructor
	 * @param functionPrototype the function prototype
	 * @param evaluator the evaluator
	 * @param userp the TypeDefinitionPrototype
	 * @param pdef the TypeDefinition
	 */
	public MultiClientEndPageDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, StandardPageDefinitionPrototype userp, StandardPageDefinition pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	/**
	 * Linking the prototype to this constructor is what lets getPage return the shared
	 * MultiClientEndPageDefinition while the instance has no markup of its own.
	 */
	protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)  throws EcmaScriptException {
		return (new MultiClientEndPageDefinitionPrototype(this, prototype, getEvaluator()));
	}

	/**
	 * Initialize the MultiClientEndPageDefinitionPrototype MultiClientEndPageDefinitionConstructor and etc...
	 */
	public static TypeDefinitionConstructor initializeConstructor(MultiClientEndPageDefinition objdef, Evaluator evaluator) {
		// Both casts throw ClassCastException if the evaluator returns other prototype types.
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		// The template uses the two-argument form, which passes a null constructor upward.
		MultiClientEndPageDefinitionPrototype userp = new MultiClientEndPageDefinitionPrototype(op, evaluator);
		return new MultiClientEndPageDefinitionConstructor(
				fp, evaluator, userp, objdef);
	}
}
