package com.norlabex.pk.ecmas.extensions.media;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.routing.GTMediaSession;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * An FESIWrapper wrapping a constructor that creates & returns a wrapped GTMediaSession.
 *
 * Evaluating the constructor in ECMAScript calls this method, passing in the arguments from the ECMAScript
 * call.
 */
public class GTMediaSessionConstructor extends FESIWrapper {
	private static final long serialVersionUID = -9158782078650300650L;

	/**
	 * Constructor to create an instance of a GTMediaSessionConstructor
	 *
	 * @param javaObject Should be the Class instance of GTMediaSession.
	 * @param evaluator
	 */
	public GTMediaSessionConstructor(Object javaObject, Evaluator evaluator) {
		super(javaObject, evaluator);
	}

	/**
	 * Convenience factory function
	 *
	 * @param evaluator
	 * @return an ESValue
	 */
	public static ESValue makeFESIGTMediaSession(GtEvaluator evaluator) {
		return new GTMediaSessionConstructor(GTMediaSession.class, evaluator);
	}

	/**
	 * Method that constructs a GTMediaSession, given a single string argument (the ID)
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
	throws EcmaScriptException
	{
		int nArgs = arguments.length;

		// Exactly one argument, the ID. Any other count fails before it is read.
		if (nArgs != 1) throw new EcmaScriptException("Wrong number of arguments for java constructor " + GTMediaSession.getTypeName());

		//Note that for non-primitive js types we can't rely on this script to check the type. ie Array and Object
		ESValue esId = arguments[0];

		// A Java null is rejected apart from the script undefined value checked next.
		if (esId == null) throw new EcmaScriptException("Null argument for java constructor " + GTMediaSession.getTypeName());
		if (esId == ESUndefined.theUndefined) throw new EcmaScriptException("Cannot use undefined as parameter for java constructor " + GTMediaSession.getTypeName());
		// Only a getTypeOf() of 5 passes. The error text shows the numeric code, not a type name.
		if (esId.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esId.getTypeOf() + " as parameter for java constructor " + GTMediaSession.getTypeName());

		// Converted with toString() rather than a cast; the check above is what limits the input.
		final String id = esId.toString();

		// Wrapped with this constructor's own evaluator; thisObject is not used.
		return new FESIWrapper(new GTMediaSession(id), getEvaluator());
	}
}
