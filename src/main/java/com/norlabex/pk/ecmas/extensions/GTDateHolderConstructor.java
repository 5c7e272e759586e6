package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** Constructor object for the GTDateHolder.
 * New GTDateHolder are instantiated through this objects ESConstructor method.
 */
class GTDateHolderConstructor extends GTBuiltInConstructor {
	private static final long serialVersionUID = -1229846984563933147L;

	private GTDateHolderPrototype masterPrototype = null;
	
	private static final String esClassname = "GTDateHolder".intern();	
	private static final int esClassnameHash = esClassname.hashCode();

	/** @see GTBuiltInFunction#getESClassName()
     */
    public String getESClassName() { return esClassname; } 

	/**
	 * The hash is compared first as a cheap reject before equals.
	 */
	public static boolean matchesTypename(String name, int hash) { 
		return hash == esClassnameHash && esClassname.equals(name); 
	}

	protected GTDateHolderConstructor(ESObject functionPrototype, GTDateHolderPrototype prototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, "GTDateHolder", 5);
		masterPrototype = prototype;
	}

	/** @see FESI.Data.Constructor#doConstruct(ESObject, ESValue[])
	 */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// Null arguments count as none. No arguments give an empty holder, and any arguments are
		// passed on to the prototype.
		int numberOfArgs = (arguments == null ? 0 : arguments.length);
		if (numberOfArgs > 0) {
			return new GTDateHolderPrototype(masterPrototype, getEvaluator(), arguments);
		}
		
		return new GTDateHolderPrototype(masterPrototype, getEvaluator());
	}


	/**
	 * Intialize this prototype and attach constructor to this prototype.
	 */	
	public static GTDateHolderConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) {
		// Every instance built by doConstruct uses this prototype as its prototype.
		GTDateHolderPrototype prototype = new GTDateHolderPrototype(op, evaluator);
		// The Function prototype is passed as the constructor's function prototype.
		return new GTDateHolderConstructor(evaluator.getFunctionPrototype(), prototype, evaluator);
	}

	public static String getTypename() {
		return esClassname;
	}
}
