/*
 * Script constructor for record types. doConstruct builds either an empty record type prototype or
 * one filled from a RecordDefinition, using the master prototype and evaluator this constructor
 * holds. The static helpers check whether a property name is the record type's class name, and
 * build the constructor with an empty GTRecordType as its definition.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTRecordType;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;

/**
 * Class to represent RecordTypes
 */
public class GTRecordTypeConstructor extends ObjectDefinitionConstructor {
	private static final long	serialVersionUID	= 1L;

	public GTRecordTypeConstructor (
			ESObject			functionPrototype,
		    Evaluator 			evaluator,
		    ESObject 			userp,
		    ObjectDefinition 	odef
		) {
		super(functionPrototype,evaluator,userp,odef);
	}

	/**
	 * Creates a prototype that holds the definition's type name and its instance and static
	 * fields, including those inherited from superclasses.
	 */
	public GTRecordTypePrototype doConstruct(RecordDefinition	recDef)
			throws EcmaScriptException {
		return new GTRecordTypePrototype(
				this,
				getMasterPrototype(),
				getEvaluator(),
				recDef
				);
	}
	/**
	 * Creates a prototype with empty field lists and an undefined type.
	 */
	public ESObject doConstruct()
			throws EcmaScriptException {
		return new GTRecordTypePrototype(
				this,
				getMasterPrototype(),
				getEvaluator()				
				);
	}

	public static boolean matchesTypename(String propertyName, int hash) {
		// The hash is compared first as a cheap filter; string equality then rules out a hash
		// collision.
		return GTRecordType.getESClassname().hashCode() == hash && GTRecordType.getESClassname().equals(propertyName);
	}

	public static ESValue initializeConstructor(final GtEvaluator		evaluator,
			final ESObject		prototype) {
		// The template prototype wraps the given prototype, and a fresh GTRecordType serves as the
		// definition.
		return new GTRecordTypeConstructor(evaluator.getFunctionPrototype(),
				evaluator,
				new GTRecordTypePrototype(prototype,evaluator),
				new GTRecordType());
	}
	public static GTRecordTypeConstructor initializeConstructor(final GtEvaluator		evaluator,
			final ObjectPrototype		objectPrototype) {
		return null;
	}
}
