package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MatchActionProcedures</code> of the business process model.
 */
public class MatchActionProcedures extends ProcedureList
{
}
