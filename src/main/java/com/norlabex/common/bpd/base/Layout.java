/*
 * Keeps an ordered array of chains that grows by one slot per addChain, and counts a null array as
 * zero chains.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Layout</code> of the business process model.
 */
public class Layout extends Definition
{
	private Chain[] chains;

	public void addChain(Chain value)
	{
		Chain[] grown = new Chain[chains == null ? 1 : chains.length + 1];
		if (chains != null)
		{
			System.arraycopy(chains, 0, grown, 0, chains.length);
		}
		grown[grown.length - 1] = value;
		chains = grown;
	}

	public Chain getChain(int index)
	{
		// Throws when no chain has been added yet, so bound any index by getNumberChains.
		return chains[index];
	}

	public int getNumberChains()
	{
		return chains == null ? 0 : chains.length;
	}
}
