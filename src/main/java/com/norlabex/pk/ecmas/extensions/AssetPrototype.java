/*
 * Script prototype for assets that adds no methods of its own and forwards every built-in instance
 * call unchanged to TypeDefinitionPrototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public class AssetPrototype extends TypeDefinitionPrototype {
	private static final long serialVersionUID = 7273383403677768697L;

	/**
	 * Constructor used in AssetConstructor.
	 */
	public AssetPrototype(AssetConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	/**
	 * only called from initializeConstructor().
	 */
	public AssetPrototype(ESObject prototype, Evaluator evaluator) {
		// The constructor is null here because initializeConstructor creates this object before
		// the AssetConstructor exists.
		super(null, prototype, evaluator);
	}

	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionname, int functionhash,
			ESValue[] arguments) throws EcmaScriptException {

		return super.callInstanceBuiltInMethod(evaluator, target, functionname, functionhash, arguments);
	}
}
