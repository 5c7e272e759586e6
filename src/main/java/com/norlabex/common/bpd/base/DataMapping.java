/*
 * Links a source field and a destination field by their numeric IDs, with an optional flag and a
 * condition string.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataMapping</code> of the business process model.
 */
public class DataMapping extends Definition
{
	private String condition;
	private String destinationField;
	/**
	 * Read from an attribute by Integer.valueOf after trimming, so " 7 " gives 7, a non-number
	 * throws IllegalArgumentException, and a missing attribute leaves 0.
	 */
	private int destinationID;
	private boolean optional;
	private String sourceField;
	private int sourceID;

	public String getCondition()
	{
		return condition;
	}

	public String getDestinationField()
	{
		return destinationField;
	}

	public int getDestinationID()
	{
		return destinationID;
	}

	public boolean getOptional()
	{
		return optional;
	}

	public String getSourceField()
	{
		return sourceField;
	}

	public int getSourceID()
	{
		return sourceID;
	}
}
