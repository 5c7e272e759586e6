package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Switch</code> of the business process model.
 */
public class Switch extends Transition
{
}
