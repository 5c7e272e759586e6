/*
 * Receives the parts the parser finds in a FETCH, one setter call at a time: the list name, the
 * flags, the WHERE and join conditions, and an ordering given field by field or as a whole list.
 */
package com.norlabex.common.tpl.parser.interfaces;

/**
 * FETCH [DISTINCT] AS list [AND KEEP] fields [WHERE ...] [JOIN WHERE ...] [ORDER BY ...].
 */
public interface IFetchStatement extends IStatement, IParsedHasFieldList
{
	public void setListName(IParsedValue name);

	public void setKeep(boolean keep);

	public void setDistinct(boolean distinct);

	public void setCount(boolean count);

	public void setCondition(IParsedWhereCondition condition);

	public void setJoinCondition(IParsedCondition condition);

	public void addOrderByString(String field, boolean descending);

	public void setOrderString(ISortArgList sortArgList);

	public void setFetchName(String fetchName);

	public String getFetchName();
}
