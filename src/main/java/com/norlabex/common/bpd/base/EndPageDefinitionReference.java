package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EndPageDefinitionReference</code> of the business process model.
 */
public class EndPageDefinitionReference extends TypeDefinitionReference
{
}
