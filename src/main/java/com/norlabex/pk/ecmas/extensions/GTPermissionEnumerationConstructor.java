package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.GTPermission;
import com.norlabex.common.bpd.base.ObjectDefinition;

/**
 * Construction of the permission enumeration object
 * @see ObjectDefinitionConstructor
 */
public class GTPermissionEnumerationConstructor extends ObjectDefinitionConstructor
{
    private static final long serialVersionUID = 1L;
 
	public GTPermissionEnumerationConstructor(ESObject functionPrototype, 
                    Evaluator evaluator,
                    ESObject userPrototype,
                    ObjectDefinition dispatchUserObject)
	{  
		super(functionPrototype, evaluator, userPrototype, dispatchUserObject);
	}

	/**
	 * Provide the constuctor implementation 
	 * @return new GTPermissionEnumerationPrototype(this, getMasterPrototype(), getEvaluator())
	 * @see ObjectDefinitionPrototype
	 */
	public ESObject doConstruct() throws EcmaScriptException
	{
		// Builds an enumeration with no permissions, so every name lookup on it finds nothing.
		return new GTPermissionEnumerationPrototype(this,getMasterPrototype(),getEvaluator());
	}

	public static boolean matchesTypename(String propertyName,  int hash )
	{
		return (GTField.getESClassname().hashCode() == hash  && GTField.getESClassname().equals(propertyName))  ;
	}

	
	/**
	 * The constructor is built around a fresh GTField definition and a GTFieldPrototype whose
	 * parent is the evaluator's object prototype.
	 */
	public static GTPermissionEnumerationConstructor initializeConstructor(GtEvaluator evaluator)
	{
		GTField objdef=new GTField();
        ESObject objectPrototype = evaluator.getObjectPrototype();
        ESObject functionPrototype=evaluator.getFunctionPrototype();
        GTFieldPrototype userPrototype= new GTFieldPrototype(objectPrototype,evaluator);
		return new GTPermissionEnumerationConstructor(functionPrototype,evaluator,userPrototype, objdef);
	}

	/**
	 * This should never be called doesn't make sense to use this for an Bpd object type construction
	 */	
	/*
	 * For Enumerations, there is a special case because the use of parameters
	 */
	public static GTPermissionEnumerationConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype objectPrototype)
	{
		return null;
	}


	/**
	 * Builds the enumeration filled from fieldDef. A null array gives an empty enumeration, the
	 * same as doConstruct().
	 */
	public GTPermissionEnumerationPrototype doConstruct(GTPermission[] fieldDef) throws EcmaScriptException
	{
		return new GTPermissionEnumerationPrototype(this,getMasterPrototype(),getEvaluator(),fieldDef);
	}	
}
