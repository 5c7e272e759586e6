/*
 * Keeps an ordered list of procedures that grows one copy-and-append at a time.
 * getNumberProcedures reports 0 for the null list, while getProcedure and getProcedures read the
 * array directly.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureList</code> of the business process model.
 */
public class ProcedureList extends Definition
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

	public int getNumberProcedures()
	{
		return procedures == null ? 0 : procedures.length;
	}

	public Procedure getProcedure(int index)
	{
		// Callers must check getNumberProcedures first, since an empty list is null here.
		return procedures[index];
	}

	public Procedure[] getProcedures()
	{
		return procedures;
	}
}
