package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataMapping</code> of the business process model.
 */
public class DataMapping extends Definition
{
	private String condition;
	private String destinationField;
	private String destinationID;
	private boolean optional;
	private String sourceField;
	private String sourceID;

	public String getCondition()
	{
		return condition;
	}

	public String getDestinationField()
	{
		return destinationField;
	}

	public String getDestinationID()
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

	public String getSourceID()
	{
		return sourceID;
	}
}
