package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTPermissionEnumeration</code> of the business process model.
 */
public class GTPermissionEnumeration extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	public static final int esIMfindByNameHash = "findByName".hashCode();

	private GTPermission[] permissionss;

	public GTPermission[] getPermissionss()
	{
		return permissionss;
	}
}
