package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SecurityRoleConstraint</code> of the business process model.
 */
public class SecurityRoleConstraint extends SecurityConstraint
{
	private ReferenceByScope role;

	public ReferenceByScope getRole()
	{
		return role;
	}
}
