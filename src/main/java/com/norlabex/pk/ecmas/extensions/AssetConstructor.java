/*
 * Script constructor for assets, built by initializeConstructor from the evaluator's object and
 * function prototypes. Each construction returns a new AssetPrototype based on the master
 * prototype and ignores the passed thisObject, arguments and prototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Asset;

public class AssetConstructor extends TypeDefinitionConstructor {
	private static final long serialVersionUID = 3135718030260659301L;

	protected AssetConstructor(ESObject functionPrototype, Evaluator evaluator, AssetPrototype userp, Asset pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) {
		return new AssetPrototype(this, getMasterPrototype(), getEvaluator());
	}

	/**
	 * Creates the constructor together with its prototype for the given asset definition.
	 */
	public static TypeDefinitionConstructor initializeConstructor(Asset objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		// The shared AssetPrototype gets the Object prototype as its parent and is passed to the
		// constructor as userp.
		AssetPrototype userp = new AssetPrototype(op, evaluator);
		return new AssetConstructor(fp, evaluator, userp, objdef);
	}
}
