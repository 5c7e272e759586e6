/*
 * Registers the GTPermissionMap script constructor. Calling it builds an empty
 * GTPermissionMapImplementation wrapped in a FESIWrapper, and the constructor function also
 * carries a static grants method. grants(map, permissionEnum, name) first checks that it got
 * exactly a wrapped permission map, a GTPermissionEnumerationPrototype and a string. It then
 * reports whether the permission found under that name in the enumeration is held in the map. Any
 * other static call name is passed to the parent class.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTPermissionMap;
import com.norlabex.pk.ecmas.common.FESIWrapper;

/**
 * The Permission Map object constructor - static class
 */
public class GTPermissionMapConstructor extends GTBuiltInConstructor
{
 	/**
 	 * The class name and its hash are cached so that matchesTypename can reject most names by an
 	 * int comparison before comparing strings.
 	 */
 	private static final String ESCLASSNAME = GTPermissionMap.getESClassname();

    private static final int ESCLASSNAME_HASH = ESCLASSNAME.hashCode();

	private static final long serialVersionUID = -4134723254846051310L;

	/**
    * Static builtin object constructor.
    */
	protected GTPermissionMapConstructor(ESObject functionPrototype, Evaluator evaluator)
	{
		super(functionPrototype, evaluator, ESCLASSNAME,0);
	}

	/** 
	 * 
	 * Construction of a new GTPermissionMap object - 
	 */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
	{
		// The arguments are ignored and each construction returns a fresh, empty permission map,
		// so script objects never share a map.
		return new FESIWrapper(new GTPermissionMapImplementation() , getEvaluator() ) ;		
	}

	/**
	 * Object construction - basic ecma api - for GTPermissionMap
	 */
	public static GTPermissionMapConstructor initializeConstructor(GtEvaluator evaluator,ObjectPrototype objectPrototype)
	{
		// may want to add indirected prototype as 3rd constructor arg
		return new GTPermissionMapConstructor(evaluator.getFunctionPrototype(), evaluator);
	}

	// implement indirect static method call - here the constructor function has a static method
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws 
    EcmaScriptException, 
    NoSuchMethodException
	{
		ESValue retval = null;

		// Only grants is handled here; its result is returned as a script boolean.
		if ("grants".equals(functionName))
		{
			retval = invokeGrants(arguments);			
		}
		else
		{
			retval = super.doIndirectCall(evaluator, target, functionName, arguments);
		}

		return retval;
	}

	/**
	 * Check for the specified typename
	 */
	public static boolean matchesTypename(String propertyName, int hash )
	   {		   		
		   return (hash == ESCLASSNAME_HASH && ESCLASSNAME.equals(propertyName) );		   
	   }

	private ESValue invokeGrants(ESValue[] arguments) throws EcmaScriptException
	{
		validateGrantsArguments(arguments);		
		// The argument order is fixed: map, then enumeration, then permission name. Each check
		// throws EcmaScriptException on a mismatch, so no partial result is returned.
		final GTPermissionMapImplementation permissionMap = validateArgumentIsGTPermissionMap(arguments[0]);
		final GTPermissionEnumerationPrototype permissionEnum = validateArgumentIsGTPermissionEnumeration(arguments[1]);
		final String permissionName = validateArgumentIsString(arguments[2]);

		// False comes back both when the name is missing from the enumeration and when the map
		// lacks that permission. For example, grants(map, perms, "EDIT") is true only if perms has
		// EDIT and a permission with the same name was added to map.
		return ESBoolean.makeBoolean(GTPermissionMapImplementation.grants(permissionMap, permissionEnum, permissionName));
	}

	private String validateArgumentIsString(ESValue value) throws EcmaScriptException
	{
		String retval = null;

		if (value.isStringValue())
		{
			retval = (String) value.toJavaObject();
		}		
		else
		{
			throw new EcmaScriptException ("");
		}

		return retval;
	}

	private GTPermissionEnumerationPrototype validateArgumentIsGTPermissionEnumeration(ESValue value) throws EcmaScriptException
	{
		GTPermissionEnumerationPrototype retval = null;

		if (!(value instanceof GTPermissionEnumerationPrototype))
		{
			throw new EcmaScriptException ("");
		}
		else
		{
			retval = (GTPermissionEnumerationPrototype) value;
		}

		return retval;
	}

	private void validateGrantsArguments(ESValue[] arguments) throws EcmaScriptException
	{
		// Only the count is checked here, so a null or short array is rejected before any element
		// is read.
		if (arguments == null || arguments.length != 3)
		{
			throw new EcmaScriptException ("");				
		}
		
		// the first argument must be GTPermissionMap
		validateArgumentIsGTPermissionMap(arguments[0]);
	}

	/** validates that the given value is convertible to GTPermissionMapImplementation */
	private GTPermissionMapImplementation validateArgumentIsGTPermissionMap(ESValue value) throws EcmaScriptException
	{
		// The map must arrive as the FESIWrapper that doConstruct produces; a wrapper holding any
		// other Java object is rejected below.
		if (! (value instanceof FESIWrapper))
		{
			throw new EcmaScriptException ("");
		}
		
		final FESIWrapper fesiWrapper = (FESIWrapper) value;
		final Object fesiObject = fesiWrapper.getJavaObject();

		if (! (fesiObject instanceof GTPermissionMapImplementation))
		{
			throw new EcmaScriptException ("");				
		}
		
		return (GTPermissionMapImplementation) fesiObject;
	}

}
