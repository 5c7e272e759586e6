package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ErrorPageDefinitionReference</code> of the business process model.
 */
public class ErrorPageDefinitionReference extends TypeDefinitionReference
{
}
