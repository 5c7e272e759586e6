package com.norlabex.common.tpl.parser.interfaces;

/**
 * SORT list ORDER BY field [ASC|DESC], ...
 */
public interface ISortListStatement extends ICallStatement
{
	public void addArg(String tableField, boolean descending);

	public void addArgList(ISortArgList argList);
}
