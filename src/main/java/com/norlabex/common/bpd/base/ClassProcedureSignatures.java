/*
 * Collects procedure signatures in an array that addProcedures grows by one slot per call; every
 * getter reads that array, getIProceduress too.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IProcedureSignature;

/**
 * Definition element <code>ClassProcedureSignatures</code> of the business process model.
 */
public class ClassProcedureSignatures extends Definition
{
	private IProcedureSignature[] IProceduress;
	private ProcedureSignature[] proceduress;

	/**
	 * Copies the held signatures into an array one longer and stores value in the last slot, so
	 * the order follows the calls.
	 */
	public void addProcedures(ProcedureSignature value)
	{
		ProcedureSignature[] grown = new ProcedureSignature[proceduress == null ? 1 : proceduress.length + 1];
		if (proceduress != null)
		{
			System.arraycopy(proceduress, 0, grown, 0, proceduress.length);
		}
		grown[grown.length - 1] = value;
		proceduress = grown;
	}

	/**
	 * Null until the first addProcedures.
	 */
	public IProcedureSignature[] getIProceduress()
	{
		return proceduress;
	}

	public int getNumberProceduress()
	{
		return proceduress == null ? 0 : proceduress.length;
	}

	public ProcedureSignature getProcedures(int index)
	{
		return proceduress[index];
	}

	public ProcedureSignature[] getProceduress()
	{
		return proceduress;
	}
}
