package com.norlabex.common.bpd.base;

/**
 * Definition element <code>OnUncaughtExceptionProcedure</code> of the business process model.
 */
public class OnUncaughtExceptionProcedure extends Procedure
{
}
