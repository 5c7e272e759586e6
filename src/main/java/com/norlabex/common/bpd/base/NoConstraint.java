package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NoConstraint</code> of the business process model.
 */
public class NoConstraint extends SecurityConstraint
{
}
