/*
 * Exposes the div type to scripts as a built-in constructor registered under the class name GTDiv
 * supplies; initializeContructor is the factory that creates it for an evaluator.
 */
package com.norlabex.pk.ecmas.extensions.div;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDiv;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class GTDivConstructor extends GTBuiltInConstructor {
	private static final long serialVersionUID = 135697561489678613L;

	protected GTDivConstructor(Evaluator evaluator) {
		super(evaluator.getFunctionPrototype(), evaluator, getESClassname(), 0);
	}

	public static ESValue initializeContructor(GtEvaluator thiz) {
		return new GTDivConstructor(thiz);
	}

	public static String getESClassname() {
		return GTDiv.getESClassname();
	}

	public ESObject doConstruct(ESObject obj, ESValue[] arguments)
			throws EcmaScriptException {
		// The arguments and obj are ignored, so each construction yields a new, empty div holder
		// wrapped for this constructor's evaluator.
		return new FESIWrapper(new GTDivPrototype(), getEvaluator());
	}
}
