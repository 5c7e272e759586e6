package com.norlabex.common.tpl.parser.interfaces;

/**
 * FIRST/NEXT/PREVIOUS/LAST IN list [WHERE condition].
 */
public interface IListOperationStatement extends ICallStatement
{
	public void setCondition(IParsedCondition condition);
}
