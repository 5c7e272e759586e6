package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InstanceProcedures</code> of the business process model.
 */
public class InstanceProcedures extends ProcedureList
{
	private Procedure[] procedures;

	public void addProcedure(Procedure value)
	{
		Procedure[] grown = new Procedure[procedures == null ? 1 : procedures.length + 1];
		if (procedures != null)
		{
			System.arraycopy(procedures, 0, grown, 0, procedures.length);
		}
		grown[grown.length - 1] = value;
		procedures = grown;
	}
}
