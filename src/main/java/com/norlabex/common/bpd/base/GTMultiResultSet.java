package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTMultiResultSet</code> of the business process model.
 */
public class GTMultiResultSet
{
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMgetMoreResultsHash = "getMoreResults".hashCode();
	public static final int esIMgetResultSetHash = "getResultSet".hashCode();
}
