/*
 * Gets an UPDATE's assignment and optional WHERE condition through two separate setters.
 */
package com.norlabex.common.tpl.parser.interfaces;

/**
 * UPDATE assignment [WHERE condition].
 */
public interface IUpdateStatement extends IStatement
{
	public void setExpression(IExpressionStatement expression);

	public void setWhereCondition(IParsedWhereCondition condition);
}
