package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ConstructionProcedure</code> of the business process model.
 */
public class ConstructionProcedure extends Procedure
{
}
