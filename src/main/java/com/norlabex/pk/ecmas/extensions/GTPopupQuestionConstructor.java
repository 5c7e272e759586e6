/*
 * Builds script objects of class GTPopupQuestion. When a script runs new GTPopupQuestion(...),
 * doConstruct copies up to ten arguments into an array of default strings and passes that array to
 * a new GTPopupQuestionPrototype whose prototype is masterPrototype. initializeConstructor sets up
 * the master prototype, with all its fields unset, and the constructor that refers to it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Creates objects of type GTPopupQuestion
 */
class GTPopupQuestionConstructor extends BuiltinFunctionObject
{

	private static final long serialVersionUID = 7160933887944465018L;
	GTPopupQuestionPrototype masterPrototype = null;

	/**
	 * The cached hash lets matchesTypename turn away most names with an int compare before it pays
	 * for equals.
	 */
	private static final String esClassname = "GTPopupQuestion".intern();
	private static final int esClassnameHash = esClassname.hashCode();

	@Override
	public String getESClassName()
	{
		return esClassname;
	}

	public static boolean matchesTypename(String name, int hash)
	{
		return ((hash == esClassnameHash) && (esClassname.equals(name)));
	}

	/**
	 * Constructor
	 */
	protected GTPopupQuestionConstructor(ESObject objectPrototype, GTPopupQuestionPrototype mPrototype, Evaluator evaluator)
	{
		super(objectPrototype, evaluator, "GTPopupQuestion", 9);
		masterPrototype = mPrototype;
	}

	/**
	 * Method called when new is invoked
	 */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
	{

		int argc = (arguments == null) ? 0 : arguments.length;
		// Slots hold, in order: text, question, positive label, negative label, then six colour
		// strings. For example, new GTPopupQuestion("Title","Go on?") fills only the first two
		// slots, so the labels stay "Yes" and "No".
		String[] stringArgs = new String[] {"","","Yes","No","","","","","",""};
		// Missing arguments keep their defaults, and any argument past the tenth is ignored.
		for (int i = 0; (i < argc) && (i < 10); i++)
		{
			// A script null becomes an empty string rather than the text form of the null value.
			stringArgs[i] = (arguments[i] == ESNull.theNull) ? "" : arguments[i].toString();
		}

		return  new GTPopupQuestionPrototype(masterPrototype, getEvaluator(), stringArgs);
		
	}
	
	
	public static GTPopupQuestionConstructor initializeConstructor(Evaluator evaluator,
			ObjectPrototype objectPrototype)
	{

		// Null args leave every field of the master prototype unset.
		GTPopupQuestionPrototype gtpqp = new GTPopupQuestionPrototype(objectPrototype, evaluator, null);
		return new GTPopupQuestionConstructor(evaluator.getFunctionPrototype(), gtpqp, evaluator);
	}

	public static String getTypename()
	{
		return esClassname;
	}

}
