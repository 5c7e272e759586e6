package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.NameValuePair;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;

public class GTNameValuePairConstructor extends BuiltinFunctionObject {
	private static final long serialVersionUID = 8110309586584056745L;
	
	private GTNameValuePairPrototype masterPrototype = null;

	/**
	 * Create an instance of the GTNameValuePairConstructor. This constructor is never used for
	 * normal purposes, it is called only by the static intialization method of
	 * this class. It associates the GTNameValuePair constructor with Java object.
	 *
	 * @param fp the FESI.Data.FunctionPrototype, prototype for all FESI
	 *            function pbjects
	 * @param proto the prototype associated with this constructor
	 * @param evaluator for evaluation the FESI interpreter
	 */
	protected GTNameValuePairConstructor(
		ESObject fp,
		GTNameValuePairPrototype proto,
		Evaluator evaluator)
	{
		// Length 0 because doConstruct ignores all arguments.
		super(fp, evaluator, "GTNameValuePairConstructor" , 0 );
		this.masterPrototype = proto;
	}
	
	/*
	 * @see FESI.Data.ESObject#doConstruct(FESI.Data.ESObject, FESI.Data.ESValue[])
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
	throws EcmaScriptException
	{
		// Arguments are ignored; every instance is chained to the one master prototype.
		return new GTNameValuePairPrototype(masterPrototype, getEvaluator());
	}
	
	/**
	 * Called from evaluator to initialize the builtin.
	 *
	 * @param evaluator for interpreting
	 * @param op propogated to the prototype and the constructor
	 * @return the newly instantiated constructor object
	 */
	public static GTNameValuePairConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
	{
		// The prototype has to exist before the constructor, which keeps it as masterPrototype.
		GTNameValuePairPrototype prototype = new GTNameValuePairPrototype(op, evaluator);
		return new GTNameValuePairConstructor(op, prototype, evaluator);
	}
	
	/**
	 * Determines if the name and the hash code matches the Javascript class name.
	 * @param name of the Javascript class to check
	 * @param hash of that name
	 * @return true if the name/hash matches the class else false.
	 */
	public static boolean matchesTypename(String name, int hash)
	{
		// The hash is compared first, then equals rules out a different name with the same hash.
		return(NameValuePair.getESClassname().hashCode() == hash && NameValuePair.getESClassname().equals(name));
	}
}
