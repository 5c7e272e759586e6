package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MetaDefinitionReference</code> of the business process model.
 */
public class MetaDefinitionReference extends TypeDefinitionReference
{
}
