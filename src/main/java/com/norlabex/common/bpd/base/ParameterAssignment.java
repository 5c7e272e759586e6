package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ParameterAssignment</code> of the business process model.
 */
public class ParameterAssignment extends JavascriptFunction
{
}
