package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CookieDefinitionReference</code> of the business process model.
 */
public class CookieDefinitionReference extends TypeDefinitionReference
{
}
