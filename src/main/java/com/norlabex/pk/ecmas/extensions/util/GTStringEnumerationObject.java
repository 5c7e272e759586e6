package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTEnumeration;

import java.util.Enumeration;

/**
 * Enumeration object whose elements reach scripts as strings.
 */
public class GTStringEnumerationObject extends GTEnumerationObject
{
	private static final long serialVersionUID = -3594464605051880710L;

	//Required to instantiate a EcmaScriptObject extension
	public GTStringEnumerationObject(Evaluator evaluator)
	{
		super(evaluator);
	}

	/**
	 * Checks whether the given name is the ECMAScript class name of GTEnumeration
	 * @param name the type name
	 * @param nameHash hash code of the type name
	 * @return true if the name matches
	 */
	static public boolean matchesTypename(String name, int nameHash)
	{
		// The hash is compared first as a cheap filter; equals then rules out hash collisions.
		return nameHash == GTEnumeration.getESClassname().hashCode() && GTEnumeration.getESClassname().equals(name);
	}

	/**
	 * Constructor for GTStringEnumerationObject
	 * @param evaluator EcmaScript evaluator assigned to this object
	 * @param enumeration enumeration for our object to serve as
	 */
	public GTStringEnumerationObject(Evaluator evaluator, Enumeration enumeration)
	{
		super(evaluator, enumeration);
	}

	/**
	 * Create the constructor for this type of object
	 * @param evaluator EcmaScript evaluator assigned to this object
	 * @return Reference to the constructor for our object
	 */
	static public ESObject initializeConstructor(Evaluator evaluator)
	{
		return new GTStringEnumerationObject(evaluator);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
	{
		// Arguments are ignored, and the new object is created without an enumeration.
		return new GTStringEnumerationObject(getEvaluator());
	}

	@Override
	public Object nextElement()
	{
		// Each element is converted with toString and wrapped, so scripts see strings whatever the
		// element type.
		return new ESString(this.enumeration.nextElement().toString());
	}
}
