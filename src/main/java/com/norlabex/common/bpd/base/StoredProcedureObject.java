package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StoredProcedureObject</code> of the business process model.
 */
public class StoredProcedureObject extends TypeDefinition
{
	private static final String esClassname = "GTStoredProcedure";
	public static final int esIMexecuteHash = "execute".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private String databaseQualifiedName;
	private String procedureName;

	public String getDatabaseQualifiedName()
	{
		return databaseQualifiedName;
	}

	public String getProcedureName()
	{
		return procedureName;
	}
}
