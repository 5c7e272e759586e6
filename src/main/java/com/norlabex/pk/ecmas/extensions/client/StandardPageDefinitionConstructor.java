package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.StandardPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * Constructor for standard pages
 *
 */
public abstract class StandardPageDefinitionConstructor extends TypeDefinitionConstructor {

	private static final long serialVersionUID = 9004100491131917464L;

	/**
	 * Constructor
	 * @param functionPrototype the function prototype
	 * @param evaluator the evaluator
	 * @param userp the PageDefinitionPrototype
	 * @param pdef the PageDefinition
	 */
	protected StandardPageDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, StandardPageDefinitionPrototype userp, StandardPageDefinition pdef) {
		// Narrows the base types so a page constructor can only pair a
		// StandardPageDefinitionPrototype with a StandardPageDefinition.
		super(functionPrototype, evaluator, userp, pdef);
	}

}
