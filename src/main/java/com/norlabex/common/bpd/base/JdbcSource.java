/*
 * Describes a JDBC source by its logical database connection name, a stored procedure provider and
 * an auto-commit default.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JdbcSource</code> of the business process model.
 */
public class JdbcSource extends Definition
{
	private boolean autoCommitDefault;
	private String logicalDatabaseConnection;
	private String storedProcedureProvider;

	public boolean getAutoCommitDefault()
	{
		return autoCommitDefault;
	}

	public String getLogicalDatabaseConnection()
	{
		return logicalDatabaseConnection;
	}

	public String getStoredProcedureProvider()
	{
		return storedProcedureProvider;
	}

	/**
	 * Of these three values, only the connection name can be changed through this class.
	 */
	public void setLogicalDatabaseConnection(String value)
	{
		this.logicalDatabaseConnection = value;
	}
}
