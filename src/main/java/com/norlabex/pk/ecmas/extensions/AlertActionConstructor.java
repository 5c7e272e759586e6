/*
 * Script constructor for alert actions. Construction ignores its arguments and returns a new
 * AlertActionPrototype tied to this constructor and its evaluator, and the static factory builds
 * the constructor around a fresh AlertAction.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.AlertAction;
import com.norlabex.common.bpd.base.TargetSet;
import com.norlabex.common.bpd.base.TypeDefinition;

public class AlertActionConstructor extends TypeDefinitionConstructor {
	
	private static final long serialVersionUID = 6357114445901768209L;

	public AlertActionConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, TypeDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException {		
		// The incoming thisObject becomes the new object's prototype, and the arguments and the
		// prototype parameter are not used.
		return new AlertActionPrototype(this, thisObject, getEvaluator());
	}

	public static TypeDefinitionConstructor initializeConstructor(Evaluator evaluator) {
		AlertAction aa = new AlertAction();
		// The AlertAction handed to the constructor starts with an empty TargetSet rather than
		// none.
		aa.setTargetSet(new TargetSet());
		return new AlertActionConstructor(null, evaluator, null, aa);
	}

}
