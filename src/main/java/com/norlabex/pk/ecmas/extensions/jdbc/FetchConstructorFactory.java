/*
 * Keeps one replaceable, lazily created factory that builds constructors for fetch definitions. It
 * takes the evaluator's object and function prototypes, makes a FetchPrototype from them, and
 * wraps that prototype with the definition in a FetchConstructor.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * Factory for the fetch constructors
 * 
 */
public class FetchConstructorFactory {

	public static FetchConstructorFactory instance;

	/**
	 * Any factory set here is returned by getInstance instead of a default one.
	 */
	public static void setInstance(FetchConstructorFactory initialiser) {
		FetchConstructorFactory.instance = initialiser;
	}

	public static FetchConstructorFactory getInstance() {
		if (FetchConstructorFactory.instance == null) {
			FetchConstructorFactory.instance = new FetchConstructorFactory();
		}
		return FetchConstructorFactory.instance;
	}

	public TypeDefinitionConstructor createFetchConstructor(TypeDefinition objdef, Evaluator evaluator) throws EcmaScriptException {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		FetchPrototype userp = new FetchPrototype(op, evaluator);
		// objdef must be a Fetch; any other TypeDefinition fails this cast with a
		// ClassCastException.
		return new FetchConstructor(fp, evaluator, userp, (Fetch) objdef);
	}
}
