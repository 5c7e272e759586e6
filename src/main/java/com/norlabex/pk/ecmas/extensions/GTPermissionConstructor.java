/*
 * Script constructor for permission objects, built on ObjectDefinitionConstructor. Both
 * doConstruct overloads create a GTPermissionPrototype tied to this constructor and its master
 * prototype, and the overload with an argument also passes a definition. The single-argument
 * initializeConstructor wires the constructor to the evaluator's function prototype, with a
 * GTFieldPrototype as master and a new GTField as definition.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.GTPermission;
import com.norlabex.common.bpd.base.ObjectDefinition;

public class GTPermissionConstructor extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 1L;

	public GTPermissionConstructor(ESObject functionPrototype, Evaluator evaluator,
			ESObject userp, ObjectDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}

	public ESObject doConstruct() throws EcmaScriptException {
		return new GTPermissionPrototype(this, this
				.getMasterPrototype(), getEvaluator());
	}

	/**
	 * Compares against the class name that GTField reports, checking the hash first and then the
	 * full string.
	 */
	public static boolean matchesTypename(String propertyName, int hash) {
		return ((GTField.getESClassname().hashCode() == hash) && (GTField
				.getESClassname().equals(propertyName)));
	}

	/**
	 * The master prototype is parented on the evaluator's object prototype and is passed with a
	 * new GTField definition to the superclass.
	 */
	public static GTPermissionConstructor initializeConstructor(
			GtEvaluator evaluator) {
		GTField objdef = new GTField();
		ESObject objectPrototype = evaluator.getObjectPrototype();
		ESObject functionPrototype = evaluator.getFunctionPrototype();
		GTFieldPrototype userp = new GTFieldPrototype(objectPrototype, evaluator);
		return new GTPermissionConstructor(
				functionPrototype, evaluator, userp, objdef);
	}

	public static GTPermissionConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype objectPrototype) {
		return null;
	}

	/**
	 * Passes the given definition to the new prototype, together with this constructor and the
	 * master prototype.
	 */
	public GTPermissionPrototype doConstruct(GTPermission fieldDef) throws EcmaScriptException
	{
	  return new GTPermissionPrototype(this, getMasterPrototype(), 
		  getEvaluator(), fieldDef);
	}
}
