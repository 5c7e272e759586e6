package com.norlabex.pk.ecmas.extensions.media;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.routing.GTPhone;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * An FESIWrapper wrapping a constructor that creates & returns a wrapped GTPhone.
 *
 * Evaluating the constructor in ECMAScript calls this method, passing in the arguments from the ECMAScript
 * call.
 */
public class GTPhoneConstructor extends FESIWrapper {
	private static final long serialVersionUID = -6964273975225132043L;

	/**
	 * Constructor to create an instance of a GTPhoneConstructor
	 *
	 * @param javaObject Should be the Class instance of GTPhone.
	 * @param evaluator
	 */
	public GTPhoneConstructor(Object javaObject, Evaluator evaluator) {
		super(javaObject, evaluator);
	}

	/**
	 * Convenience factory function
	 *
	 * @param evaluator
	 * @return an ESValue
	 */
	public static ESValue makeFESIGTPhone(GtEvaluator evaluator) {
		return new GTPhoneConstructor(GTPhone.class, evaluator);
	}

	/**
	 * Method that constructs a GTPhone, given two string arguments (a type and an uri)
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException {
		int nArgs = arguments.length;

		// Exactly two arguments, type then uri. Any other count fails before either is read, so
		// the indexing below stays in range.
		if (nArgs != 2) throw new EcmaScriptException("Wrong number of arguments for java constructor " + GTPhone.getTypeName());

		ESValue esType = arguments[0];
		ESValue esUri = arguments[1];

		// Java nulls in the array are rejected here, apart from the script undefined value checked
		// next.
		if ((esType == null) || (esUri == null)) throw new EcmaScriptException("Null argument(s) for java constructor " + GTPhone.getTypeName());
		if (esType == ESUndefined.theUndefined) throw new EcmaScriptException("Cannot use undefined as parameter for java constructor " + GTPhone.getTypeName());
		// Only a getTypeOf() of 5 passes, and the String cast below relies on it. The type is
		// fully checked before the uri, so a bad type is reported first.
		if (esType.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esType.getTypeofString() + " as parameter for java constructor " + GTPhone.getTypeName());

		final String type = (String)esType.toJavaObject();

		if (esUri == ESUndefined.theUndefined) throw new EcmaScriptException("Cannot use undefined as parameter for java constructor " + GTPhone.getTypeName());
		if (esUri.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esUri.getTypeofString() + " as parameter for java constructor " + GTPhone.getTypeName());

		final String uri = (String)esUri.toJavaObject();

		// Wrapped with this constructor's own evaluator; thisObject is not used.
		return new FESIWrapper(new GTPhone(type, uri), getEvaluator());
	}
}
