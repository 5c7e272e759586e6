/*
 * Exposes a set of permission definitions to scripts as one enumeration object whose members are
 * looked up by system name. The constructor that takes a permission array builds one
 * GTPermissionPrototype per GTPermission and stores it in permissionMap, keyed by name. Property
 * reads and the findByName script method both resolve against that map. Method calls are first
 * offered to the findByName handling and fall through to the parent class when the name does not
 * match. GTPermissionMapImplementation.grants also calls findByName directly with a one-element
 * string array.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTPermission;
import com.norlabex.common.bpd.base.GTPermissionEnumeration;

import java.util.Arrays;
import java.util.HashMap;

public class GTPermissionEnumerationPrototype extends ObjectDefinitionPrototype
{
		
	private static final long serialVersionUID = 1L;

	// maps of the String system name of the access right to its corresponding permission object
	final private HashMap<String, GTPermissionPrototype> permissionMap = new HashMap<>();

	public GTPermissionEnumerationPrototype(GTPermissionEnumerationConstructor ctor, ESObject prototype, Evaluator evaluator) throws EcmaScriptException
	{
		super(ctor, prototype, evaluator);
	}

	public GTPermissionEnumerationPrototype(ESObject prototype, Evaluator evaluator) 
	{
		super(prototype, evaluator);
	}
		
	public GTPermissionEnumerationPrototype(GTPermissionEnumerationConstructor ctor, ESObject prototype, Evaluator evaluator,GTPermission[] permissions) throws EcmaScriptException
	{
		this(ctor, prototype,evaluator);

		// A null array leaves the map empty, so every property read yields undefined and every
		// findByName call yields null.
		if (permissions != null)
		{
			for(final GTPermission permission : permissions)
			{
				final String systemName = permission.getName(); 
				final GTPermissionConstructor permissionConstructor = new GTPermissionConstructor(prototype, evaluator, prototype, permission);
				final GTPermissionPrototype gtPermissionPrototype = new GTPermissionPrototype(permissionConstructor, prototype, evaluator, permission);
				// Later entries with the same system name replace earlier ones, so duplicate names
				// keep the last permission in the array.
				permissionMap.put(systemName,gtPermissionPrototype);
			}
		}	 
	}

	// Intercept invocation of the method findByName(systemName).
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retval = callFindByName(functionName, hash, arguments);

		if(retval == null)
		{
			retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);											
		}

		return retval;
	}

	private ESValue callFindByName(String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retval = null;

		// The precomputed hash is a cheap first filter; the string comparison confirms the name,
		// since different names can share a hash.
		if(GTPermissionEnumeration.esIMfindByNameHash == hash && functionName.equals("findByName"))
		{
			// Validation throws before the lookup, so a wrong argument count or a non-string
			// argument never reaches findByName and never falls through to the parent.
			checkArgumentsForFindByNameInvocation(arguments);
			retval = findByName(arguments);
		}

		return retval;
	}

	protected AbstractProperty findInstanceProperty(final String propertyName, int hash) throws EcmaScriptException
	{		
		// Every instance property name gets a read-only property; names absent from the map read
		// as undefined instead of being passed to the parent.
		return new ReadOnlyProperty(propertyName) 
		{
			public ESValue getValue() throws EcmaScriptException
			{
				if (permissionMap.get(propertyName) != null)
				{
					return (ESValue) permissionMap.get(propertyName);
				}		
				return ESUndefined.theUndefined;
			}
		};                
	}
	
	
	   protected ESValue findByName(ESValue[] arguments)
	   {
		   // Arguments are not checked here: the script path validates them first, and the static
		   // grants helper always passes one ESString. A name such as "READ" that is absent from
		   // the map returns ESNull, not undefined.
		   ESValue permissionPrototype = permissionMap.get(arguments[0].toString());
		   return permissionPrototype == null ? ESNull.theNull : permissionPrototype;
	   }
	   
	   
		private void checkArgumentsForFindByNameInvocation(ESValue[] arguments) throws EcmaScriptException
		{
			if (arguments == null || arguments.length != 1 || !arguments[0].isStringValue())
			{
				throw new EcmaScriptException ("findByName() expects one String argument. Arguments given: " + Arrays.toString(arguments));				
			}
		}

}
