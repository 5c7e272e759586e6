/*
 * Registers the multi-client connect-failed page type with the script evaluator.
 * initializeConstructor builds a template prototype on the evaluator's object prototype. It then
 * wraps that prototype and the given page definition in a constructor based on the evaluator's
 * function prototype. createPrototype makes prototypes linked back to this constructor, and
 * StandardPageDefinitionPrototype uses that link to reach the shared definition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class MultiClientConnectFailedPageDefinitionConstructor extends StandardPageDefinitionConstructor {
	private static final long serialVersionUID = -556026794173296690L;


	public MultiClientConnectFailedPageDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, StandardPageDefinitionPrototype userp, StandardPageDefinition pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	/**
	 * The new prototype gets this constructor as its owner, which getPage needs for its fallback
	 * to the shared definition when the instance's own markup is unset.
	 */
	protected  TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)  throws EcmaScriptException {
		return (new MultiClientConnectFailedPageDefinitionPrototype(this, prototype, getEvaluator()));
	}





	/**
	 * Initialize the MultiClientConnectFailedPageDefinitionConstructor MultiClientConnectFailedPageDefinitionPrototype and etc...
	 */
	public static TypeDefinitionConstructor initializeConstructor(MultiClientConnectFailedPageDefinition objdef, Evaluator evaluator){
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		MultiClientConnectFailedPageDefinitionPrototype userp = new MultiClientConnectFailedPageDefinitionPrototype(op, evaluator);
		return new MultiClientConnectFailedPageDefinitionConstructor(
				fp, evaluator, userp, objdef);
	}
}
