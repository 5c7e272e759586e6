package com.norlabex.pk.ecmas.extensions.media;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.routing.GTCallData;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * An FESIWrapper wrapping a constructor that creates & returns a wrapped GTCallData.
 *
 * Evaluating the constructor in ECMAScript calls this method, passing in the arguments from the ECMAScript
 * call.
 */
public class GTCallDataConstructor extends FESIWrapper {
	private static final long serialVersionUID = -743161531012756480L;

	/**
	 * Constructor to create an instance of a GTCallDataConstructor
	 *
	 * @param javaObject Should be the Class instance of GTCallData.
	 * @param evaluator
	 */
	public GTCallDataConstructor(Object javaObject, Evaluator evaluator) {
		super(javaObject, evaluator);
	}

	/**
	 * Convenience factory function
	 *
	 * @param evaluator
	 * @return an ESValue
	 */
	public static ESValue makeFESIGTCallData(GtEvaluator evaluator) {
		return new GTCallDataConstructor(GTCallData.class, evaluator);
	}

	/**
	 * Method that constructs a GTCallData, given two string arguments (a name and a value)
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException {
		int nArgs = arguments.length;

		// Exactly two arguments, name then value. Any other count fails before either is read, so
		// the indexing below stays in range.
		if (nArgs != 2) throw new EcmaScriptException("Wrong number of arguments for java constructor " + GTCallData.getTypeName());

		//Note that for non-primitive js types we can't rely on this script to check the type. ie Array and Object
		ESValue esName = arguments[0];
		ESValue esValue = arguments[1];

		// Java nulls in the array are rejected here, apart from the script undefined value checked
		// next.
		if ((esName == null) || (esValue == null)) throw new EcmaScriptException("Null argument(s) for java constructor " + GTCallData.getTypeName());
		if (esName == ESUndefined.theUndefined) throw new EcmaScriptException("Cannot use undefined as parameter for java constructor " + GTCallData.getTypeName());
		// Only a getTypeOf() of 5 passes, and the String cast below relies on it. The name is
		// fully checked before the value, so a bad name is reported first.
		if (esName.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esName.getTypeofString() + " as parameter for java constructor " + GTCallData.getTypeName());

		final String name = (String)esName.toJavaObject();

		if (esValue == ESUndefined.theUndefined) throw new EcmaScriptException("Cannot use undefined as parameter for java constructor " + GTCallData.getTypeName());
		if (esValue.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esValue.getTypeofString() + " as parameter for java constructor " + GTCallData.getTypeName());

		final String value = (String)esValue.toJavaObject();

		// Wrapped with this constructor's own evaluator; thisObject is not used.
		return new FESIWrapper(new GTCallData(name, value), getEvaluator());
	}
}
