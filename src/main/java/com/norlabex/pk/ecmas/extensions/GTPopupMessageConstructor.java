/*
 * Script constructor for GTPopupMessage objects, which fill their text, prompt, background and
 * foreground from up to four arguments. Each new message uses the master prototype as its
 * prototype. initializeConstructor creates that master prototype once, and every message then
 * shares it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

class GTPopupMessageConstructor
extends BuiltinFunctionObject
{
	private static final long serialVersionUID = 268097351751509800L;

	GTPopupMessagePrototype masterPrototype = null;

	private static final String esClassname = "GTPopupMessage".intern();
	private static final int esClassnameHash = esClassname.hashCode();

	protected GTPopupMessageConstructor(ESObject functionPrototype,
			GTPopupMessagePrototype mPrototype,
			Evaluator evaluator)

	{
		super(functionPrototype, evaluator,
				"GTPopupMessage", 4);

		masterPrototype = mPrototype;
	}

	public String getESClassName()
	{
		return esClassname;
	}

	public static boolean matchesTypename(String name, int hash )
	{
		return (hash == esClassnameHash && esClassname.equals(name)) ;
	}   

	public ESObject doConstruct(ESObject thisObject,ESValue[] arguments) 
	throws EcmaScriptException
	{
		int argc = (arguments == null) ? 0 : arguments.length;
		// Missing slots default to empty strings. For example, GTPopupMessage("Saved", null) gives
		// text "Saved", an empty prompt and empty colors; arguments past the fourth are ignored.
		String[] stringArgs = new String [] {"", "", "", ""};

		for ( int i = 0; i < argc && i < 4; ++i )
		{
			stringArgs[i] = (arguments[i] == ESNull.theNull) ? "" : arguments[i].toString();
		}

		return new GTPopupMessagePrototype(
				masterPrototype,
				getEvaluator(),
				stringArgs);
	}

	public static GTPopupMessageConstructor initializeConstructor(
			Evaluator evaluator,
			ObjectPrototype objectPrototype)
	{
		// The master prototype gets a fresh array of four nulls, so its own fields start as null
		// rather than as empty strings.
		GTPopupMessagePrototype messagePrototype =
			new GTPopupMessagePrototype(objectPrototype, evaluator, new String[4]);

		return new GTPopupMessageConstructor(evaluator.getFunctionPrototype(), messagePrototype, evaluator);
	}

	public static String getTypename()
	{
		return esClassname; 
	}
 
}
