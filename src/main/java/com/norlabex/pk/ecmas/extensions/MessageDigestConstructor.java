/*
 * Script constructor for message digest objects. Each construction returns a new
 * `MessageDigestPrototype` chained to one shared master prototype, which `initializeConstructor`
 * builds on the object prototype. A single string argument selects the digest algorithm; any other
 * arguments give the default.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTMessageDigest;

public class MessageDigestConstructor extends GTBuiltInConstructor{
	private static final long serialVersionUID = 4852368880030532528L;
	/**
	 * Shared parent of every digest object this constructor creates.
	 */
	private MessageDigestPrototype masterPrototype;

	protected MessageDigestConstructor(ESObject functionPrototype, MessageDigestPrototype prototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, GTMessageDigest.getESClassname(), 0);
		this.masterPrototype = prototype;
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		ESObject messageDigestPrototype = null;
		// Every other argument shape falls back to the default algorithm, with no error: no
		// arguments, two arguments, or a non-string. For example, a construction with the number 5
		// yields an SHA-1 digester.
		if (arguments != null && arguments.length == 1 && (arguments[0] instanceof ESString)) {
			messageDigestPrototype = new MessageDigestPrototype(masterPrototype, getEvaluator(), arguments[0].toString());
		} else {
			messageDigestPrototype = new MessageDigestPrototype(masterPrototype, getEvaluator());
		}
		return messageDigestPrototype;
	}

	public static MessageDigestConstructor initializeConstructor(
		Evaluator evaluator, ObjectPrototype op)
		throws EcmaScriptException {
		MessageDigestPrototype prototype = new MessageDigestPrototype(op, evaluator);
		// The object prototype serves both as this constructor's function prototype and as the
		// master prototype's parent.
		return new MessageDigestConstructor(op, prototype, evaluator);
	}
}
