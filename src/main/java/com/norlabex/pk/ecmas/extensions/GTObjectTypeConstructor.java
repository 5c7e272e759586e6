/*
 * Script constructor for the object-type reflection type; it creates GTObjectTypePrototype
 * instances that share its master prototype and evaluator.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTObjectType;
import com.norlabex.common.bpd.base.ObjectDefinition;

public class GTObjectTypeConstructor extends GTRecordTypeConstructor {

	private static final long serialVersionUID = 1L;

	public GTObjectTypeConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, ObjectDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}
	
	/**
	 * Building from an ObjectDefinition also collects that type's instance and class procedures,
	 * including inherited ones; the no-argument form builds a prototype without a definition.
	 */
	public GTObjectTypePrototype doConstruct(ObjectDefinition objDef) throws EcmaScriptException {
		return new GTObjectTypePrototype(this, getMasterPrototype(), getEvaluator(), objDef);
	}
	
	public ESObject doConstruct() throws EcmaScriptException {
		return new GTObjectTypePrototype(this, getMasterPrototype(), getEvaluator());
	}

	/**
	 * Compares the hash first as a cheap filter, then the full name, so a hash collision alone
	 * never counts as a match.
	 */
	public static boolean matchesTypename(String propertyName, int hash) {
		return GTObjectType.getESClassname().hashCode() == hash
				&& GTObjectType.getESClassname().equals(propertyName);
	}

	/**
	 * Instantiate a Constructor object with its definitive prototype.
	 */
	public static ESValue initializeConstructor(GtEvaluator evaluator, ESObject objectPrototype) {
		// The newly created global prototype becomes this constructor's master prototype, paired
		// with a new GTObjectType definition.
		return new GTObjectTypeConstructor(evaluator.getFunctionPrototype(), evaluator, new GTObjectTypePrototype(objectPrototype, evaluator), new GTObjectType());
	}

	public static GTObjectTypeConstructor initializeConstructor(GtEvaluator evaluator,	ObjectPrototype objectPrototype) {
		return null;
	}
}
