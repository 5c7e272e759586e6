package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StoredProcedureObject</code> of the business process model. Scripts know the type
 * as <code>GTStoredProcedure</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class StoredProcedureObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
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
