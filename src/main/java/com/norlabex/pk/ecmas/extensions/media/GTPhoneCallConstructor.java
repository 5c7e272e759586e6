package com.norlabex.pk.ecmas.extensions.media;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * An FESIWrapper wrapping a constructor that creates & returns a wrapped GTPhoneCall.
 *
 * Evaluating the constructor in ECMAScript calls this method, passing in the arguments from the ECMAScript
 * call.
 */
public class GTPhoneCallConstructor extends FESIWrapper {
	private static final long serialVersionUID = 5111844542586324799L;

	/**
	 * Constructor to create an instance of a GTPhoneCallConstructor
	 *
	 * @param javaObject Should be the Class instance of GTPhoneCall.
	 * @param evaluator
	 */
	public GTPhoneCallConstructor(Object javaObject, Evaluator evaluator) {
		super(javaObject, evaluator);
	}

	/**
	 * Convenience factory function
	 *
	 * @param evaluator
	 * @return an ESValue
	 */
	public static ESValue makeFESIGTPhoneCall(GtEvaluator evaluator) {
		return new GTPhoneCallConstructor(GTPhoneCall.class, evaluator);
	}

	/**
	 * Method that constructs a GTPhoneCall, given a single string argument (the ID)
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException {
		int nArgs = arguments.length;

		// Exactly one argument, the ID. Any other count fails before it is read.
		if (nArgs != 1) throw new EcmaScriptException("Wrong number of arguments for java constructor " + GTPhoneCall.getTypeName());

		//Note that for non-primitive js types we can't rely on this script to check the type. ie Array and Object
		ESValue esId = arguments[0];

		// A Java null is rejected apart from the script undefined value checked next.
		if (esId == null) throw new EcmaScriptException("Null argument for java constructor " + GTPhoneCall.getTypeName());
		if (esId == ESUndefined.theUndefined) throw new EcmaScriptException("Cannot use undefined parameter for java constructor " + GTPhoneCall.getTypeName());
		// Only a getTypeOf() of 5 passes. The error text shows the numeric code, not a type name.
		if (esId.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esId.getTypeOf() + " as parameter for java constructor " + GTPhoneCall.getTypeName());

		// Converted with toString() rather than a cast; the check above is what limits the input.
		final String id = esId.toString();

		// Wrapped with this constructor's own evaluator; thisObject is not used.
		return new FESIWrapper(new GTPhoneCall(id), getEvaluator());
	}
}
