package com.norlabex.common.bpd.base;

/**
 * Definition element <code>OnEntryProcedure</code> of the business process model.
 */
public class OnEntryProcedure extends Procedure
{
}
