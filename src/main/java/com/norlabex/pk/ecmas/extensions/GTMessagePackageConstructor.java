package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * The constructor for the GTMessagePackage class.
 *
 */
class GTMessagePackageConstructor extends BuiltinFunctionObject {
	private static final long serialVersionUID = 8080869322710926338L;

	GTMessagePackagePrototype masterPrototype = null;

	private static final String esClassname =
		"GTMessagePackage".intern();
	/**
	 * Cached so that matchesTypename can compare the hash before the string.
	 */
	private static final int esClassnameHash = esClassname.hashCode();
	@Override
	public String getESClassName()
	{
		return esClassname;
	}
	public static boolean matchesTypename(String name, int hash)
	{
		// Hash first as a cheap filter; equals rules out a different name with the same hash.
		return (hash == esClassnameHash && esClassname.equals(name));
	}

	/**
	 * Create an instance of the Constructor. This constructor is never used for
	 * normal purposes, it is called only by the static intialization method of
	 * this class. It associates the Java GTMessagePackage constructor with Java object.
	 *
	 * @param fp the FESI.Data.FunctionPrototype, prototype for all FESI function pbjects
	 * @param proto the prototype associated with this constructor
	 * @param evaluator for evaluation the FESI interpreter
	 */
	protected GTMessagePackageConstructor(ESObject fp, GTMessagePackagePrototype proto, Evaluator evaluator)
	{
		// Length 1 matches the single content argument the prototype requires.
		super(fp, evaluator, "GTMessagePackage", 1 );
		this.masterPrototype = proto;
	}
	
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] argv)
	throws EcmaScriptException
	{
		// Each new object is chained to the one master prototype, which dispatches its methods.
		return new GTMessagePackagePrototype(masterPrototype, getEvaluator(), argv);
	}
	/**
	 * Called from evaluator to initiialize GTMessagePackage builtin.
	 *
	 * @param evaluator for interpreting
	 * @param objectPrototype propogated to ObjectDefinitionConstructor
	 * @return the newly instantiated constructor object
	 */
	public static GTMessagePackageConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype objectPrototype)
	{
		// make the prototype object whose methods are dispatched by
		// GTMessagePackagePrototype.doIndirectCall
 		GTMessagePackagePrototype gtmpp = null;
		GTMessagePackageConstructor constructor = null;
		// The prototype has to exist before the constructor, which keeps it as masterPrototype.
		gtmpp = new GTMessagePackagePrototype(objectPrototype, evaluator);
		// GTMessagePackage constructor
		constructor = new GTMessagePackageConstructor(evaluator.getFunctionPrototype(), gtmpp, evaluator);
		return constructor;
	}
}
