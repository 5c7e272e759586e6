/*
 * A record definition carrying type mappings, primary keys and the hashes of the names its script
 * object dispatches on. Because it declares its own constructor taking the node and the converter,
 * the converter calls that constructor instead of filling the fields itself.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>DatabaseObject</code> of the business process model.
 */
public class DatabaseObject extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	public static final int esCMaddFieldsFromExpandoHash = "addFieldsFromExpando".hashCode();
	public static final int esCMconfigureExpandoHash = "configureExpando".hashCode();
	public static final int esCMunconfigureExpandoHash = "unconfigureExpando".hashCode();
	public static final int esIMerrorDescriptionHash = "errorDescription".hashCode();
	public static final int esIMfetchByExampleHash = "fetchByExample".hashCode();
	public static final int esIMfindByExampleHash = "findByExample".hashCode();
	public static final int esIMfromExpandoHash = "fromExpando".hashCode();
	public static final int esIMgetInterchangeExporterHash = "getInterchangeExporter".hashCode();
	public static final int esIMputHash = "put".hashCode();
	public static final int esIMremoveHash = "remove".hashCode();
	public static final int esIMsetExpandoKeyHash = "setExpandoKey".hashCode();
	public static final int esIMtoBatchParamsHash = "toBatchParams".hashCode();
	public static final int esIMtoBatchSQLHash = "toBatchSQL".hashCode();
	public static final int esIMtoExpandoHash = "toExpando".hashCode();
	public static final int esIMtoSQLHash = "toSQL".hashCode();
	public static final int esIMupdateHash = "update".hashCode();

	private DBTypeMapping[] mappings;
	private PrimaryKey[] primaryKeys;

	/**
	 * The converter skips this for DatabaseObject itself, but subclasses without their own node
	 * constructor reach it through their no-argument constructors and are then filled field by
	 * field.
	 */
	public DatabaseObject()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public DatabaseObject(Node node, Converter converter)
	{
		// Conversion of this element rests wholly on the superclass constructor, so mappings and
		// primaryKeys are set only if it sets them.
		super(node, converter);
	}

	public DBTypeMapping[] getMappings()
	{
		return mappings;
	}

	public PrimaryKey[] getPrimaryKeys()
	{
		return primaryKeys;
	}
}
