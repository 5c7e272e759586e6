package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UserRole</code> of the business process model.
 */
public class UserRole extends Definition
{
	private String userRole;

	public String getUserRole()
	{
		return userRole;
	}
}
