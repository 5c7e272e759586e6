package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESString;
import FESI.Data.ESValue;

import java.util.HashSet;
import java.util.Set;

public class GTPermissionMapImplementation
{
	/**
	 * Membership uses GTPermissionPrototype.equals and hashCode, which compare only the name. Two
	 * prototypes with the same name therefore count as one permission.
	 */
	private Set/*<GTPermissionPrototype>*/permissionMap = new HashSet();

	/**
	 * Adds the given permission to the permission map.
	 * 
	 * @param permission
	 * 
	 * @return <code>true</code> if the given permission haven't been added yet.
	 */
	public boolean add(GTPermissionPrototype permission)
	{
		// Adding a permission whose name is already present returns false and leaves the set as it
		// was.
		return permissionMap.add(permission);
	}

	/**
	 * Checks if the given permission is granted.
	 * 
	 * @param permission
	 * 
	 * @return <code>true</code> if the given permission is part of the current permission map.
	 */
	public boolean grants(GTPermissionPrototype permission)
	{
		return permissionMap.contains(permission);
	}

	/**
	 * Removes the given permission from the map.
	 * 
	 * @param permission
	 * 
	 * @return <code>true</code> if the given has been present in the permission map. 
	 */
	public boolean remove(GTPermissionPrototype permission)
	{
		return permissionMap.remove(permission);
	}

	/**
	 * Checks if the given permission is granted. 
	 * @param mapPermissions
	 * @param processPermissions permissions map collected by the process.
	 * @param permissionName
	 */
	public static boolean grants(GTPermissionMapImplementation mapPermissions, GTPermissionEnumerationPrototype processPermissions, String permissionName)
	{
		// The name is looked up in the process enumeration first, so only permissions that
		// enumeration defines can be granted.
		final ESString[] arguments = createSingleArgumentArrayFromName(permissionName);

		final ESValue permissionFound = processPermissions.findByName(arguments);
		       
		// An unknown name comes back as ESNull, which is not a GTPermissionPrototype, so the
		// result is false.
		return (permissionFound instanceof GTPermissionPrototype) ? mapPermissions.grants((GTPermissionPrototype) permissionFound) : false;		
	}

	private static ESString[] createSingleArgumentArrayFromName(String permissionName)
	{
		return new ESString[]{new ESString(permissionName)};
	}
}
