package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClassProcedures</code> of the business process model.
 */
public class ClassProcedures extends ProcedureList
{
}
