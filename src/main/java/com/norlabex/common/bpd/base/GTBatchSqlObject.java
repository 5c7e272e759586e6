package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTBatchSqlObject</code> of the business process model.
 */
public class GTBatchSqlObject
{
	public static final int esIMaddBatchHash = "addBatch".hashCode();
	public static final int esIMclearBatchHash = "clearBatch".hashCode();
	public static final int esIMexecuteBatchHash = "executeBatch".hashCode();
}
