/*
 * Builds script objects for GTProcedure definitions. It relies on ObjectDefinitionConstructor for
 * the master prototype and evaluator. Each doConstruct overload returns a GTProcedurePrototype
 * linked to this constructor and to the shared master prototype. One overload leaves it empty, one
 * fills it from a Procedure and one from a ProcedureSignature. The ESObject-typed
 * initializeConstructor connects a bare GTProcedurePrototype as master prototype to a new
 * GTProcedure definition.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTProcedure;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureSignature;

/** creates objects of type GTProcedure
 */

public class GTProcedureConstructor
	extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 1L;
	
	public GTProcedureConstructor (ESObject functionPrototype, Evaluator evaluator, ESObject userp, ObjectDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}

	
	public GTProcedurePrototype doConstruct()
	    throws EcmaScriptException {
	    // Makes a procedure object with no name, result or parameters.
	    return new GTProcedurePrototype(this, getMasterPrototype(), getEvaluator());
	}
	

	public static boolean matchesTypename(String propertyName, int hash) {
		// The type name is read from GTProcedure and hashed on each call rather than cached.
		return (((GTProcedure.getESClassname()).hashCode() == hash) &&
		((GTProcedure.getESClassname()).equals (propertyName))); }


	/**
	 * Java chooses the more specific overload below for a caller whose argument is statically
	 * typed ObjectPrototype. This version is reached only through an ESObject-typed reference.
	 */
	public static ESValue initializeConstructor(GtEvaluator evaluator, ESObject objectPrototype) {
		return new GTProcedureConstructor( evaluator.getFunctionPrototype(), 
										   (Evaluator)evaluator, 
										   new GTProcedurePrototype( objectPrototype,
										   evaluator
										   ),
										   new GTProcedure());
	}
	
	
	public static GTProcedureConstructor initializeConstructor(
			GtEvaluator evaluator,
			ObjectPrototype objectPrototype)
	{
		return null;
	}


	/**
	 * Name, result and parameters are copied from the Procedure when the object is built. Later
	 * changes to the Procedure are not reflected.
	 */
	public GTProcedurePrototype doConstruct(Procedure procedure)
			throws EcmaScriptException
	{
		return new GTProcedurePrototype(this, getMasterPrototype(), getEvaluator(), procedure);
	}

	/**
	 * Does the same from a signature. Its result and parameter list may each be absent.
	 */
	public GTProcedurePrototype doConstruct(ProcedureSignature procedureSignature)
			throws EcmaScriptException
	{
		return new GTProcedurePrototype(
				this,
				getMasterPrototype(),
				getEvaluator(),
				procedureSignature
				);
	}
}
