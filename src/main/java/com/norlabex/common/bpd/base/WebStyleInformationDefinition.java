package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebStyleInformationDefinition</code> of the business process model.
 */
public class WebStyleInformationDefinition extends TypeDefinition
{
}
