package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Result</code> of the business process model.
 */
public class Result extends FieldDefinitionReference
{
}
