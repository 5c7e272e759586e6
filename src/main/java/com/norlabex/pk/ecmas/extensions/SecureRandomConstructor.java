/*
 * Builds script-side secure random objects. initializeConstructor makes one master prototype, and
 * each construction creates a new SecureRandomPrototype inheriting from it, optionally with a
 * caller-chosen algorithm name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTSecureRandom;

public class SecureRandomConstructor extends GTBuiltInConstructor {
	private static final long serialVersionUID = 4852368880030532528L;
	
	private SecureRandomPrototype masterPrototype;
	
	protected SecureRandomConstructor(ESObject functionPrototype, SecureRandomPrototype prototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, GTSecureRandom.getESClassname(), 0);
		masterPrototype = prototype;
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		ESObject secureRandomPrototype = null;
		// Only a call with exactly one string argument picks the algorithm; no arguments, two
		// arguments or a single number all fall back to the default algorithm.
		if (arguments != null && arguments.length == 1 && arguments[0] instanceof ESString) {
			secureRandomPrototype = new SecureRandomPrototype(masterPrototype, getEvaluator(), arguments[0].toString());
		} else {
			secureRandomPrototype = new SecureRandomPrototype(masterPrototype, getEvaluator());
		}
		return secureRandomPrototype;
	}

	public static SecureRandomConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) throws EcmaScriptException {
		// The object prototype serves both as the master prototype's parent and as the
		// constructor's function prototype.
		SecureRandomPrototype prototype = new SecureRandomPrototype(op, evaluator);
		return new SecureRandomConstructor(op, prototype, evaluator);
	}
}
