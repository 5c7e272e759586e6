package com.norlabex.pk.ecmas.extensions.media;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.routing.GTSkill;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * An FESIWrapper wrapping a constructor that creates & returns a wrapped GTSkill.
 *
 * Evaluating the constructor in ECMAScript calls this method, passing in the arguments from the ECMAScript
 * call.
 */
public class GTSkillConstructor extends FESIWrapper {
	private static final long serialVersionUID = -4908824820307145392L;

	/**
	 * Constructor to create an instance of a GTSkillConstructor
	 *
	 * @param javaObject should be the Class instance of GTSkill.
	 * @param evaluator
	 */
	public GTSkillConstructor(Object javaObject, Evaluator evaluator) {
		super(javaObject, evaluator);
	}

	/**
	 * Convenience factory function
	 *
	 * @param evaluator
	 * @return an ESValue
	 */
	public static ESValue makeFESIGTSkill(GtEvaluator evaluator) {
		return new GTSkillConstructor(GTSkill.class, evaluator);
	}

	/**
	 * The method that does the work of calling the constructor & handling the return
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException {
		int argsLength = arguments.length;

		// Exactly one argument, the skill name. Any other count fails before it is read.
		if (argsLength != 1) throw new EcmaScriptException("Wrong number of arguments for java constructor " + GTSkill.getTypeName());

		//Note that for non-primitive js types we can't rely on this script to check the type. ie Array and Object
		ESValue esName = arguments[0];

		// The String cast below relies on this check; only a getTypeOf() of 5 passes.
		if (esName.getTypeOf() != 5) throw new EcmaScriptException("Cannot use " + esName.getTypeofString() + " as parameter for java constructor " + GTSkill.getTypeName());

		final String name = (String)esName.toJavaObject();

		// Wrapped with this constructor's own evaluator; thisObject is not used.
		return new FESIWrapper(new GTSkill(name), getEvaluator());
	}
}
