package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MultiClientEndPageDefinitionReference</code> of the business process model.
 */
public class MultiClientEndPageDefinitionReference extends TypeDefinitionReference
{
}
