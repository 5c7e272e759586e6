/*
 * A process that names a graph and a result inside a data adapter; a DataAdapterReference child
 * decapitalises to dataAdapterReference and so lands in that field by name, while graphName and
 * resultName come from attributes.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataGraphProcess</code> of the business process model.
 */
public class DataGraphProcess extends ProcessDefinition
{
	private DataAdapterReference dataAdapterReference;
	private String graphName;
	private String resultName;

	public DataAdapterReference getDataAdapterReference()
	{
		return dataAdapterReference;
	}

	public String getGraphName()
	{
		return graphName;
	}

	public String getResultName()
	{
		return resultName;
	}

	public void setDataAdapterReference(DataAdapterReference value)
	{
		this.dataAdapterReference = value;
	}
}
