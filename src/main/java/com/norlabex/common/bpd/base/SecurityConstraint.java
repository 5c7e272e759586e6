package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SecurityConstraint</code> of the business process model: who may run a
 * process. The kinds are its subclasses: a role, an identity, a condition over constraints, none.
 */
public class SecurityConstraint extends Definition
{
}
