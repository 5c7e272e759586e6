package com.norlabex.common.tpl.parser.interfaces;

/**
 * An assignment of an expression to a dictionary name.
 */
public interface IExpressionStatement extends IStatement
{
	public IDictionaryName getResult();
}
