/*
 * Pairs a process definition address, held as a string, with the security constraint assigned to
 * it; both fields are read only here.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SecurityConstraintAssignment</code> of the business process model.
 */
public class SecurityConstraintAssignment extends Definition
{
	private String processDefinitionAddress;
	private SecurityConstraint securityConstraint;

	public String getProcessDefinitionAddress()
	{
		return processDefinitionAddress;
	}

	public SecurityConstraint getSecurityConstraint()
	{
		return securityConstraint;
	}
}
