package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InstanceProcedures</code> of the business process model.
 */
public class InstanceProcedures extends ProcedureList
{
}
