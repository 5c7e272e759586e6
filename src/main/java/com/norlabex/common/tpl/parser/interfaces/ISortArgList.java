package com.norlabex.common.tpl.parser.interfaces;

import java.util.List;

/**
 * The fields of an ORDER BY, each ascending or descending.
 */
public interface ISortArgList
{
	public void addArg(String tableField, boolean descending);

	public List getArgs();

	public int size();
}
