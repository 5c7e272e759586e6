/*
 * A record definition of the business process model that adds database settings to its base
 * definition: a logical database connection name, a select string, a parent schema namespace and
 * an exception strategy code. It is built either empty or from a DOM element, which is passed with
 * its converter to the base constructor.
 */
package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.Converter;
import org.w3c.dom.Node;

/**
 * Definition element <code>RecordDefinition</code> of the business process model.
 */
public class RecordDefinition extends com.norlabex.common.bpd.base.RecordDefinition
{
	private int exceptionStrategy;
	private String logicalDatabaseConnection;
	private String parentSchemaNamespace;
	/**
	 * Null until setSelectString is called; getSelectString returns it as set, and no default is
	 * built here.
	 */
	private String selectString;
	private RecordDefinition.TransientFields transientFields;
	private String xsName;

	public RecordDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public RecordDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	public int getExceptionStrategy()
	{
		return exceptionStrategy;
	}

	public String getLogicalDatabaseConnection()
	{
		return logicalDatabaseConnection;
	}

	public String getParentSchemaNamespace()
	{
		return parentSchemaNamespace;
	}

	public String getSelectString()
	{
		return selectString;
	}

	public String getXsName()
	{
		return xsName;
	}

	public void setLogicalDatabaseConnection(String value)
	{
		this.logicalDatabaseConnection = value;
	}

	public void setSelectString(String value)
	{
		this.selectString = value;
	}

	public void setTransientFields(RecordDefinition.TransientFields value)
	{
		this.transientFields = value;
	}
}
