/*
 * Holds a database connection's stored procedures and the hashes of the operation names its script
 * object dispatches on.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DatabaseConnection</code> of the business process model.
 */
public class DatabaseConnection extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	/**
	 * Each is String.hashCode of the name it spells; the String specification fixes that value, so
	 * it is the same on every run.
	 */
	public static final int esCMcloseHash = "close".hashCode();
	public static final int esCMcommitHash = "commit".hashCode();
	public static final int esCMcreateBatchHash = "createBatch".hashCode();
	public static final int esCMendTransactionHash = "endTransaction".hashCode();
	public static final int esCMexecuteHash = "execute".hashCode();
	public static final int esCMexecuteQueryHash = "executeQuery".hashCode();
	public static final int esCMgetColumnsHash = "getColumns".hashCode();
	public static final int esCMisColumnPartOfPrimaryKeyHash = "isColumnPartOfPrimaryKey".hashCode();
	public static final int esCMisConnectedHash = "isConnected".hashCode();
	public static final int esCMrollbackHash = "rollback".hashCode();
	public static final int esCMsetTimeoutHash = "setTimeout".hashCode();
	public static final int esCMstartTransactionHash = "startTransaction".hashCode();

	/**
	 * Collected by the converter from StoredProcedure child elements in document order; null when
	 * there are none, unlike getters that return an empty array.
	 */
	private StoredProcedure[] storedProcedures;

	public StoredProcedure[] getStoredProcedures()
	{
		return storedProcedures;
	}
}
