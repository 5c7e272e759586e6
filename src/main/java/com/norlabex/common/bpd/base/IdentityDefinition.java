package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IdentityDefinition</code> of the business process model.
 */
public class IdentityDefinition extends TypeDefinition
{
}
