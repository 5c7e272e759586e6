package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Condition</code> of the business process model.
 */
public class Condition extends JavascriptFunction
{
}
