package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InteractiveProcessRunner</code> of the business process model.
 */
public class InteractiveProcessRunner extends ProcessRunner
{
}
