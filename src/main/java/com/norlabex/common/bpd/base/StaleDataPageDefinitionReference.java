package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StaleDataPageDefinitionReference</code> of the business process model.
 */
public class StaleDataPageDefinitionReference extends TypeDefinitionReference
{
}
