/*
 * Script constructor for GTDecimalHolder objects. initializeConstructor must run first: it builds
 * the master GTDecimalHolderPrototype on the supplied object prototype and attaches this function
 * to the evaluator's function prototype. Every later `new GTDecimalHolder(...)` creates a holder
 * chained to that master.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/*
 * The constructor function for the GTDecimalHolder built-in type.
 * See GTDecimalHolderPrototype for more details
 */
class GTDecimalHolderConstructor extends GTBuiltInConstructor {

	private static final long serialVersionUID = -2775141703045018154L;
	
	private GTDecimalHolderPrototype masterPrototype = null;
	/**
	 * The interned name is shared by getESClassName, getTypename and matchesTypename, and its hash
	 * is computed once when the class loads.
	 */
	private static final String esClassname = "GTDecimalHolder".intern();
	private static final int esClassnameHash = esClassname.hashCode();
	
	@Override
	public String getESClassName() 
	{
		return esClassname;
	}
	
	public static boolean matchesTypename(String name, int hash) {
		// The hash is compared first as a cheap filter; equals confirms the match.
		return hash == esClassnameHash && esClassname.equals(name);
	}

	protected GTDecimalHolderConstructor(ESObject functionPrototype, GTDecimalHolderPrototype prototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, "GTDecimalHolder", 5);
		masterPrototype = prototype;
	}
	
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
			throws EcmaScriptException {
		int numberOfArgs = arguments == null ? 0 : arguments.length;
		// Null or empty arguments pick the no-value constructor; otherwise the arguments are
		// handed to GTHolderObject.
		if (numberOfArgs > 0)
		{
			return new GTDecimalHolderPrototype(masterPrototype, getEvaluator(), arguments);
		}
		else
		{
			return new GTDecimalHolderPrototype(masterPrototype, getEvaluator());
		}
	}
	
	public static GTDecimalHolderConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) 
	{
		GTDecimalHolderPrototype prototype = new GTDecimalHolderPrototype(op, evaluator);
		return new GTDecimalHolderConstructor(evaluator.getFunctionPrototype(), prototype, evaluator);
	}
	
	public static String getTypename() {
		return esClassname;
	}
}
