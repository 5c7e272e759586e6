package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IdentityConstraint</code> of the business process model.
 */
public class IdentityConstraint extends SecurityConstraint
{
	private ReferenceByScope identity;

	public ReferenceByScope getIdentity()
	{
		return identity;
	}
}
