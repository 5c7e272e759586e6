package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RecordDefinitionReference</code> of the business process model.
 */
public class RecordDefinitionReference extends TypeDefinitionReference
{
}
