package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SecurityRoleDefinition</code> of the business process model.
 */
public class SecurityRoleDefinition extends TypeDefinition
{
}
