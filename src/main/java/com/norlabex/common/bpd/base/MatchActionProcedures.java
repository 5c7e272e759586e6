package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MatchActionProcedures</code> of the business process model.
 */
public class MatchActionProcedures extends ProcedureList
{

	public MatchActionProcedure getProcedure(int index)
	{
		return (MatchActionProcedure) super.getProcedure(index);
	}

	/**
	 * @return the procedures, each a match action procedure
	 */
	public MatchActionProcedure[] getProcedures()
	{
		Procedure[] all = super.getProcedures();
		if (all == null)
		{
			return null;
		}
		MatchActionProcedure[] result = new MatchActionProcedure[all.length];
		System.arraycopy(all, 0, result, 0, all.length);
		return result;
	}
}
