package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.GTPermission;

/**
 * Utility class to help make sure that the unit tests are only bothering about the role of the operations and not
 * the construction of the permission classes
 */

public class PermissionTestHelper {

	/**
	 * Use this to quickly create a permission (the start value for running a permission operation)
	 * @param permissionConstructor the constructor used to build the permission
	 * @param name the permission name
	 * @return the constructed permission
	 * @throws EcmaScriptException if construction fails
	 */
	
	public static GTPermissionPrototype createPermission(GTPermissionConstructor permissionConstructor, String name) throws EcmaScriptException {
		// The definition must exist before the constructor can wrap it.
		GTPermission permissionDefinition = createBpdPermission(name);
		return permissionConstructor.doConstruct(permissionDefinition);
	}

	/**
	 * This creates a basic BPD permission - expanded as needed for the tests
	 * @param name the permission name
	 * @return the permission definition
	 */
	public static GTPermission createBpdPermission(String name) {
		GTPermission permissionDefinition = new GTPermission();
		permissionDefinition.setName(name);
		// Locale is an inner class, so it must be created through an existing GTPermission. The
		// display name is "display " plus the name, e.g. "display edit".
		GTPermission.Locale locale = permissionDefinition.new Locale();
		locale.setDisplayName("display " + name);
		permissionDefinition.setLocale(locale);
		return permissionDefinition;
	}
}
