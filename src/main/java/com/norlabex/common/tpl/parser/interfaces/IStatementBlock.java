package com.norlabex.common.tpl.parser.interfaces;

/**
 * A statement holding a sequence of statements, added in source order.
 */
public interface IStatementBlock extends IStatement
{
	public void add(IStatement statement);
}
