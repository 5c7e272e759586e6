package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.DBTypeMapping;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import org.w3c.dom.Node;

/**
 * Definition element <code>RecordDefinition</code> of the business process model.
 */
public class RecordDefinition extends com.norlabex.common.bpd.base.RecordDefinition
{
	private InstanceProcedures instanceProcedures;
	private boolean loaded;
	private String logicalDatabaseConnection;
	private DBTypeMapping[] mappings;
	private String name;
	private String parentSchemaNamespace;
	private RecordDefinition.ReadOnlyFields readOnlyFields;
	private RecordDefinitionReference[] recordTypes;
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

	public InstanceProcedures getInstanceProcedures()
	{
		return instanceProcedures;
	}

	public String getLogicalDatabaseConnection()
	{
		return logicalDatabaseConnection;
	}

	public DBTypeMapping[] getMappings()
	{
		return mappings;
	}

	public String getParentSchemaNamespace()
	{
		return parentSchemaNamespace;
	}

	public RecordDefinitionReference getRecordType(int index)
	{
		return recordTypes[index];
	}

	public String getSelectString()
	{
		return selectString;
	}

	public String getXsName()
	{
		return xsName;
	}

	public void setLoaded(boolean value)
	{
		this.loaded = value;
	}

	public void setLogicalDatabaseConnection(String value)
	{
		this.logicalDatabaseConnection = value;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setReadOnlyFields(RecordDefinition.ReadOnlyFields value)
	{
		this.readOnlyFields = value;
	}

	public void setTransientFields(RecordDefinition.TransientFields value)
	{
		this.transientFields = value;
	}
}
