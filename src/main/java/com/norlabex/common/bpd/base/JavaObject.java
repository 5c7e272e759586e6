package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JavaObject</code> of the business process model.
 */
public class JavaObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
}
