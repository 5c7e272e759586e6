package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureList</code> of the business process model.
 */
public class ProcedureList extends Definition
{
	private int numberProcedures;
	private Procedure[] procedures;

	public int getNumberProcedures()
	{
		return numberProcedures;
	}

	public Procedure getProcedure(int index)
	{
		return procedures[index];
	}

	public Procedure[] getProcedures()
	{
		return procedures;
	}
}
