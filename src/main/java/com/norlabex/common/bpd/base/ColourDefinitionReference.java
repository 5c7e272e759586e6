package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ColourDefinitionReference</code> of the business process model.
 */
public class ColourDefinitionReference extends TypeDefinitionReference
{
}
