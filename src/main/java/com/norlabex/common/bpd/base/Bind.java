/*
 * Holds two strings, the data and the data component, each with a plain getter and setter that
 * store the value as given.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Bind</code> of the business process model.
 */
public class Bind extends Definition
{
	private String data;
	private String dataComponent;

	public String getData()
	{
		return data;
	}

	public String getDataComponent()
	{
		return dataComponent;
	}

	public void setData(String value)
	{
		this.data = value;
	}

	public void setDataComponent(String value)
	{
		this.dataComponent = value;
	}
}
