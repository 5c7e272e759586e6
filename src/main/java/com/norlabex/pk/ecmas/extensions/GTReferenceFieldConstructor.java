/*
 * Builds the script-side constructor for reference fields: initializeConstructor joins a new
 * GTField definition, the evaluator's object and function prototypes and a master
 * GTReferenceFieldPrototype into one constructor. Its doConstruct methods then create new
 * reference field prototypes that are linked back to this constructor and its master prototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.GTReferenceField;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;

public class GTReferenceFieldConstructor extends GTFieldConstructor
{

	private static final long serialVersionUID = 1L;

	public GTReferenceFieldConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, ObjectDefinition odef)
	{
		super(functionPrototype,evaluator,userp,odef);
	}

	/**
	 * The hash is compared first, so most non-matching names are rejected by an int comparison;
	 * equals then rules out hash collisions.
	 */
	public static boolean matchesTypename(String propertyName, int hash)
	{
		return GTReferenceField.getESClassname().hashCode() == hash && GTReferenceField.getESClassname().equals(propertyName);
	}

	public static ESValue initializeConstructor(GtEvaluator evaluator)
	{
		GTField objdef = new GTField();
		ESObject objectPrototype = evaluator.getObjectPrototype();
		ESObject functionPrototype = evaluator.getFunctionPrototype();
		// This master prototype is passed to the superclass as userp and chains to the evaluator's
		// object prototype.
		GTReferenceFieldPrototype userp = new GTReferenceFieldPrototype(objectPrototype,evaluator);
		GTReferenceFieldConstructor fieldConstructor = new GTReferenceFieldConstructor(functionPrototype, evaluator, userp, objdef);
		return(fieldConstructor);
	}
	
	public static GTReferenceFieldConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype objectPrototype) {
		return null;
	}
	/**
	 * Unlike the no-argument form, this passes the field definition, so the new prototype resolves
	 * and records the referenced type's address.
	 */
	public GTReferenceFieldPrototype doConstruct(ObjectField fieldDef) throws EcmaScriptException
	{		
		return (new GTReferenceFieldPrototype(this, getMasterPrototype(), getEvaluator(), fieldDef));
	}
	
	@Override
	public ESObject doConstruct() throws EcmaScriptException
	{
		return (new GTReferenceFieldPrototype(this, getMasterPrototype(), getEvaluator()));
	}
}
