package com.norlabex.common.bpd.base;

/**
 * Definition element <code>OnExitProcedure</code> of the business process model.
 */
public class OnExitProcedure extends Procedure
{
}
