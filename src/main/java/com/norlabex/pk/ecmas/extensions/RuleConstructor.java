/*
 * Creates script Rule objects: doConstruct builds a RulePrototype, and initializeConstructor makes
 * a constructor for a Rule definition with no function prototype or user prototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Rule;

public class RuleConstructor extends TypeDefinitionConstructor
{
	private static final long serialVersionUID = 8029458039847373107L;

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments,
			ESObject prototype) throws EcmaScriptException {
		// The arguments and the prototype parameter are ignored; thisObject serves as the new
		// object's prototype.
		return new RulePrototype(this, thisObject, getEvaluator());
	}

	public RuleConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, Rule odef)
	{
		super(functionPrototype, evaluator, userp, odef);
	}

	public static TypeDefinitionConstructor initializeConstructor(Rule objdef,
				Evaluator evaluator){
		ESObject rfp=null;
		return new RuleConstructor(rfp, evaluator, null, objdef);
	}
}
