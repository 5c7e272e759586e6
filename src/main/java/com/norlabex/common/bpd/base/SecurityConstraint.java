package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SecurityConstraint</code> of the business process model.
 */
public class SecurityConstraint extends Definition
{
}
