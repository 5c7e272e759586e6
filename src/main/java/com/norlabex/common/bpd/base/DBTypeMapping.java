package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DBTypeMapping</code> of the business process model.
 */
public class DBTypeMapping extends Definition
{
	private SQLType sqltype;

	public SQLType getSqltype()
	{
		return sqltype;
	}
}
